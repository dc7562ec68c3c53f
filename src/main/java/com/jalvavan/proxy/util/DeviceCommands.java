/*
 * Sends fixed device control frames through one static CommandInterface; every field and method is
 * static, so all callers share the sender, the mode and the state. Each send method branches on
 * commandState. The stateReady value selects short frames that start with 0x01. The stateSetup
 * value selects ten-byte frames that start with 0x02, except for gain and filter, which send the
 * same short frame in both states. Any other value sends nothing. Every send method catches any
 * exception, including the one a null sender gives, and only prints it, so later frames in that
 * call are skipped and the caller is not told.
 */
package com.jalvavan.proxy.util;

import com.jalvavan.proxy.cb.CommandInterface;

/**
 * 发送设备控制指令的工具类
 */
public final class DeviceCommands {

	//指令发送接口
	private static CommandInterface commandSender=null;
	//默认心电模式
	private static int ecgMode=CommandUtil.COMMAND_SAMPLE_RATE_256;
	//常用设备状态
	private static byte commandState=1;

	/**
	 * commandState starts equal to stateReady (1), and no method here reassigns it; the send
	 * methods compare it with this value and with stateSetup to choose a frame family.
	 */
	private static byte stateReady=1;
	private static byte stateSetup=2;

	private static byte spareByteT=0x00;
	private static byte spareByteU=0x00;
	private static byte spareByteV=0x00;
	private static byte spareByteW=0x00;
	private static byte spareByteX=0x00;
	private static byte spareByteY=0x00;
	private static byte spareByteZ=0x00;
	private static byte spareByteA=0x00;
	private static byte spareByteB=0x00;
	private static byte spareByteC=0x00;
	private static byte spareByteD=0x00;
	private static byte spareByteE=0x00;
	private static byte spareByteF=0x00;
	private static byte spareByteG=0x00;
	private static byte spareByteH=0x00;
	private static byte spareByteI=0x00;
	private static byte spareByteJ=0x00;
	private static byte spareByteK=0x00;
	private static byte spareByteL=0x00;
	private static byte spareByteM=0x00;
	private static byte spareByteN=0x00;
	private static byte spareByteO=0x00;
	private static byte spareByteP=0x00;
	private static byte spareByteQ=0x00;
	private static byte spareByteR=0x00;
	private static byte spareByteS=0x00;
	private static byte spareByteExtra=0x00;

	/**
	 * These two-byte frames are used only in the ready state: initCommand opens the start sequence
	 * in sendInitCommands, and stopCommand is the whole stop in sendStopCommands.
	 */
	private static byte[] initCommand={(byte) 0x01,(byte) 0x01};
	private static byte[] stopCommand={(byte) 0x01,(byte) 0x02};
	/**
	 * The third byte runs 0 to 3 in the order that sendLeadSelect maps the sample-rate constants
	 * 128, 256, 512 and 1024 onto these four arrays.
	 */
	private static byte[] lead101Select={(byte) 0x01,(byte) 0x04,(byte) 0};
	private static byte[] lead102Select={(byte) 0x01,(byte) 0x04,(byte) 1};
	private static byte[] lead103Select={(byte) 0x01,(byte) 0x04,(byte) 2};
	private static byte[] lead104Select={(byte) 0x01,(byte) 0x04,(byte) 3};

	/**
	 * The third byte equals the channel number that sendChannelSelect compares against, so
	 * channelSelectN answers channel N for N from 1 to 16.
	 */
	private static byte[] channelSelect1={(byte) 0x01,(byte) 0x03,(byte) 1};
	private static byte[] channelSelect2={(byte) 0x01,(byte) 0x03,(byte) 2};
	private static byte[] channelSelect3={(byte) 0x01,(byte) 0x03,(byte) 3};
	private static byte[] channelSelect4={(byte) 0x01,(byte) 0x03,(byte) 4};
	private static byte[] channelSelect5={(byte) 0x01,(byte) 0x03,(byte) 5};
	private static byte[] channelSelect6={(byte) 0x01,(byte) 0x03,(byte) 6};
	private static byte[] channelSelect7={(byte) 0x01,(byte) 0x03,(byte) 7};
	private static byte[] channelSelect8={(byte) 0x01,(byte) 0x03,(byte) 8};
	private static byte[] channelSelect9={(byte) 0x01,(byte) 0x03,(byte) 9};
	private static byte[] channelSelect10={(byte) 0x01,(byte) 0x03,(byte) 10};
	private static byte[] channelSelect11={(byte) 0x01,(byte) 0x03,(byte) 11};
	private static byte[] channelSelect12={(byte) 0x01,(byte) 0x03,(byte) 12};
	private static byte[] channelSelect13={(byte) 0x01,(byte) 0x03,(byte) 13};
	private static byte[] channelSelect14={(byte) 0x01,(byte) 0x03,(byte) 14};
	private static byte[] channelSelect15={(byte) 0x01, (byte) 0x03,(byte) 15};
	private static byte[] channelSelect16={(byte) 0x01,(byte) 0x03,(byte) 16};

	/**
	 * Sent by sendGainCommand in both the ready and the setup state.
	 */
	private static byte[] gainCommand={(byte) 0x01,(byte) 0x05,(byte) 0x01};
	//滤波指令
	private static byte[] filterCommand={(byte) 0x01,(byte) 0x06,(byte) 0x01};

	/**
	 * In the setup state, sendInitCommands sends these four in the order A, B, C, D after the lead
	 * frames, whatever ecgMode holds.
	 */
	private static byte[] configA={(byte) 0x02, (byte) 0x01, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0x0d, (byte) 0x00, (byte) 0xa8};
	private static byte[] configB={(byte) 0x02, (byte) 0x01, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0x40, (byte) 0x20, (byte) 0xc5};
	private static byte[] configC={(byte) 0x02, (byte) 0x01, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0x10, (byte) 0x0e, (byte) 0xbb};
	private static byte[] configD={(byte) 0x02, (byte) 0x01, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0x01, (byte) 0xf7, (byte) 0x53};

	//导联指令
	private static byte[] lead101Command={(byte) 0x02, (byte) 0x04,(byte) 0x55,(byte) 0x55,(byte) 0x02,(byte) 0xfd,(byte) 0x5a,(byte) 0xe4,(byte) 0x01,(byte) 0x40};
	/**
	 * Only the 128 sample-rate case in the setup state sends this, always directly after
	 * lead101Command, so that case costs two frames where the other rates send one.
	 */
	private static byte[] lead101Extra={(byte) 0x02, (byte) 0x04,(byte) 0x55,(byte) 0x55,(byte) 0x02,(byte) 0xfd,(byte) 0x5a,(byte) 0xe5,(byte) 0x67,(byte) 0x27};

	private static byte[] lead102Command={(byte) 0x02, (byte) 0x04,(byte) 0x55,(byte) 0x55,(byte) 0x02,(byte) 0xfd,(byte) 0x5a,(byte) 0xe5,(byte) 0xb3,(byte) 0xf3};
	private static byte[] lead103Command={(byte) 0x02, (byte) 0x04,(byte) 0x55,(byte) 0x55,(byte) 0x02,(byte) 0xfd,(byte) 0x5a,(byte) 0xe5,(byte) 0x59,(byte) 0x19};
	private static byte[] lead104Command={(byte) 0x02, (byte) 0x04,(byte) 0x55,(byte) 0x55,(byte) 0x02,(byte) 0xfd,(byte) 0x5a,(byte) 0xe5,(byte) 0x2c,(byte) 0x6c};

	/**
	 * configE is the whole setup-state stop sequence in sendStopCommands.
	 */
	private static byte[] configE={(byte) 0x02, (byte) 0x02, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0x01, (byte) 0x00, (byte) 0xa4};

	/**
	 * In the setup state every channel selection sends channelPrefix first and then the suffix for
	 * the channel, so each selection is two frames in that order.
	 */
	private static byte[] channelPrefix={(byte) 0x02, (byte) 0x03, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0xe1, (byte) 0xc1,(byte) 0x85};

	/**
	 * channelSuffixN pairs with channel N in sendChannelSelect; sendChannelSelectShort reuses only
	 * suffixes 1, 5, 9 and 13.
	 */
	private static byte[] channelSuffix1={(byte) 0x02, (byte) 0x03, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0xe2, (byte) 0x8c,(byte) 0xcb};
	private static byte[] channelSuffix2={(byte) 0x02, (byte) 0x03, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0xe2, (byte) 0x8d,(byte) 0xca};
	private static byte[] channelSuffix3={(byte) 0x02, (byte) 0x03, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0xe2, (byte) 0x8e,(byte) 0xc9};
	private static byte[] channelSuffix4={(byte) 0x02, (byte) 0x03, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0xe2, (byte) 0x8f,(byte) 0xc8};

	private static byte[] channelSuffix5={(byte) 0x02, (byte) 0x03, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0xe2, (byte) 0x88,(byte) 0xcf};
	private static byte[] channelSuffix6={(byte) 0x02, (byte) 0x03, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0xe2, (byte) 0x89,(byte) 0xce};
	private static byte[] channelSuffix7={(byte) 0x02, (byte) 0x03, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0xe2, (byte) 0x8a,(byte) 0xcd};
	private static byte[] channelSuffix8={(byte) 0x02, (byte) 0x03, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0xe2, (byte) 0x8b,(byte) 0xcc};

	private static byte[] channelSuffix9={(byte) 0x02, (byte) 0x03, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0xe2, (byte) 0x84,(byte) 0xc3};
	private static byte[] channelSuffix10={(byte) 0x02, (byte) 0x03, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0xe2, (byte) 0x85,(byte) 0xc2};
	private static byte[] channelSuffix11={(byte) 0x02, (byte) 0x03, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0xe2, (byte) 0x86,(byte) 0xc1};
	private static byte[] channelSuffix12={(byte) 0x02, (byte) 0x03, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0xe2, (byte) 0x87,(byte) 0xc0};

	private static byte[] channelSuffix13={(byte) 0x02, (byte) 0x03, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0xe2, (byte) 0x80,(byte) 0xc7};
	private static byte[] channelSuffix14={(byte) 0x02, (byte) 0x03, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0xe2, (byte) 0x81,(byte) 0xc6};
	private static byte[] channelSuffix15={(byte) 0x02, (byte) 0x03, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0xe2, (byte) 0x82,(byte) 0xc5};
	private static byte[] channelSuffix16={(byte) 0x02, (byte) 0x03, (byte) 0x55, (byte) 0x55, (byte) 0x02, (byte) 0xfd, (byte) 0x5a, (byte) 0xe2, (byte) 0x83,(byte) 0xc4};

	/**
	 * Must be called before any send method. Until then commandSender is null, each send throws
	 * inside its try block, and nothing reaches the device. Because the field is static, a new
	 * sender replaces the old one for every caller.
	 */
	public static void setCommandSender(CommandInterface sender){
		commandSender=sender;
	}

	/**
	 * Read only by sendInitCommands, so a change takes effect at the next init. A value other than
	 * the four sample-rate constants makes init send no lead frame, though in the setup state the
	 * four config frames still go out.
	 */
	public static void setEcgMode(int mode){
		ecgMode=mode;
	}

	//初始化命令
	public static void sendInitCommands(){
		// In the ready state this sends initCommand and then hands ecgMode to sendLeadSelect,
		// which checks commandState again. In the setup state the lead frames are chosen here with
		// the same mapping as sendLeadSelect's setup branch, followed by the config frames. With
		// the default mode COMMAND_SAMPLE_RATE_256 in the ready state, the device gets initCommand
		// and then lead102Select.
		try{
			if(commandState==stateReady){
				commandSender.sendCommand(initCommand);
				sendLeadSelect(ecgMode);
			}else if(commandState==stateSetup){

				if(ecgMode==CommandUtil.COMMAND_SAMPLE_RATE_128){
					commandSender.sendCommand(lead101Command);
					commandSender.sendCommand(lead101Extra);
				}else if(ecgMode==CommandUtil.COMMAND_SAMPLE_RATE_256){
					commandSender.sendCommand(lead102Command);
				}else if(ecgMode==CommandUtil.COMMAND_SAMPLE_RATE_512){
					commandSender.sendCommand(lead103Command);
				}else if(ecgMode==CommandUtil.COMMAND_SAMPLE_RATE_1024){
					commandSender.sendCommand(lead104Command);
				}


				commandSender.sendCommand(configA);
				commandSender.sendCommand(configB);
				commandSender.sendCommand(configC);
				commandSender.sendCommand(configD);
			}
		}catch (Exception e){
			// Frames sent before the failure stay sent; the rest of the sequence is dropped and
			// nothing is retried.
			e.printStackTrace();
		}

	}

	//停止命令
	public static void sendStopCommands(){
		try{

			// Stop follows the same state split as init: the ready state sends one two-byte frame
			// and the setup state sends configE.
			if(commandState==stateReady){
				commandSender.sendCommand(stopCommand);
			}else if(commandState==stateSetup){
				commandSender.sendCommand(configE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	//增益设置
	public static void sendGainCommand(){
		try{
			// Both state branches send the same gainCommand; the branches still matter because a
			// commandState other than ready or setup sends nothing.
			if(commandState==stateReady){
				commandSender.sendCommand(gainCommand);
			}else if(commandState==stateSetup){
				commandSender.sendCommand(gainCommand);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	//滤波设置
	public static void sendFilterCommand(){
		try{
			// As with gain, the same frame goes out in either state, and no other state value
			// sends anything.
			if(commandState==stateReady){
				commandSender.sendCommand(filterCommand);
			}else if(commandState==stateSetup){
				commandSender.sendCommand(filterCommand);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * 发送导联命令
	 * @param lead
	 */
	public static void sendLeadSelect(int lead){
		// Example: with lead equal to COMMAND_SAMPLE_RATE_512, the ready state sends lead103Select
		// and the setup state sends lead103Command. The comparisons run in the order 128, 256,
		// 512, 1024 and stop at the first match; an unmatched value sends nothing and throws
		// nothing.
		try{
			if(commandState==stateReady){
				if(lead==CommandUtil.COMMAND_SAMPLE_RATE_128){
					commandSender.sendCommand(lead101Select);
				}else if(lead==CommandUtil.COMMAND_SAMPLE_RATE_256){
					commandSender.sendCommand(lead102Select);
				}else if(lead==CommandUtil.COMMAND_SAMPLE_RATE_512){
					commandSender.sendCommand(lead103Select);
				}else if(lead==CommandUtil.COMMAND_SAMPLE_RATE_1024){
					commandSender.sendCommand(lead104Select);
				}
			}else if(commandState==stateSetup){

				// Only this 128 case sends two frames, lead101Command then lead101Extra; if the
				// first send throws, the second is skipped.
				if(lead==CommandUtil.COMMAND_SAMPLE_RATE_128){
					commandSender.sendCommand(lead101Command);
					commandSender.sendCommand(lead101Extra);
				}else if(lead==CommandUtil.COMMAND_SAMPLE_RATE_256){
					commandSender.sendCommand(lead102Command);
				}else if(lead==CommandUtil.COMMAND_SAMPLE_RATE_512){
					commandSender.sendCommand(lead103Command);
				}else if(lead==CommandUtil.COMMAND_SAMPLE_RATE_1024){
					commandSender.sendCommand(lead104Command);
				}

			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 发送导联通道命令
	 * @param channel
	 */
	public static void sendChannelSelect(int channel) {
		try{
			// Channels outside 1 to 16, such as 0 or 17, fall through every comparison and send
			// nothing.
			if(commandState==stateReady){
				if(channel==1) commandSender.sendCommand(channelSelect1);
				else if(channel==2) commandSender.sendCommand(channelSelect2);
				else if(channel==3) commandSender.sendCommand(channelSelect3);
				else if(channel==4) commandSender.sendCommand(channelSelect4);
				else if(channel==5) commandSender.sendCommand(channelSelect5);
				else if(channel==6) commandSender.sendCommand(channelSelect6);
				else if(channel==7) commandSender.sendCommand(channelSelect7);
				else if(channel==8) commandSender.sendCommand(channelSelect8);
				else if(channel==9) commandSender.sendCommand(channelSelect9);
				else if(channel==10) commandSender.sendCommand(channelSelect10);
				else if(channel==11) commandSender.sendCommand(channelSelect11);
				else if(channel==12) commandSender.sendCommand(channelSelect12);
				else if(channel==13) commandSender.sendCommand(channelSelect13);
				else if(channel==14) commandSender.sendCommand(channelSelect14);
				else if(channel==15) commandSender.sendCommand(channelSelect15);
				else if(channel==16) commandSender.sendCommand(channelSelect16);
			}else if(commandState==stateSetup){

				// channelPrefix is sent inside each matched case rather than before the chain, so
				// an unmatched channel sends neither frame.
				if(channel==1){
					commandSender.sendCommand(channelPrefix);
					commandSender.sendCommand(channelSuffix1);
				}else if(channel==2){
					commandSender.sendCommand(channelPrefix);
					commandSender.sendCommand(channelSuffix2);
				}else if(channel==3){
					commandSender.sendCommand(channelPrefix);
					commandSender.sendCommand(channelSuffix3);
				}else if(channel==4){
					commandSender.sendCommand(channelPrefix);
					commandSender.sendCommand(channelSuffix4);
				}else if(channel==5){
					commandSender.sendCommand(channelPrefix);
					commandSender.sendCommand(channelSuffix5);
				}else if(channel==6){
					commandSender.sendCommand(channelPrefix);
					commandSender.sendCommand(channelSuffix6);
				}else if(channel==7){
					commandSender.sendCommand(channelPrefix);
					commandSender.sendCommand(channelSuffix7);
				}else if(channel==8){
					commandSender.sendCommand(channelPrefix);
					commandSender.sendCommand(channelSuffix8);
				}else if(channel==9){
					commandSender.sendCommand(channelPrefix);
					commandSender.sendCommand(channelSuffix9);
				}else if(channel==10){
					commandSender.sendCommand(channelPrefix);
					commandSender.sendCommand(channelSuffix10);
				}else if(channel==11){
					commandSender.sendCommand(channelPrefix);
					commandSender.sendCommand(channelSuffix11);
				}else if(channel==12){
					commandSender.sendCommand(channelPrefix);
					commandSender.sendCommand(channelSuffix12);
				}else if(channel==13){
					commandSender.sendCommand(channelPrefix);
					commandSender.sendCommand(channelSuffix13);
				}else if(channel==14){
					commandSender.sendCommand(channelPrefix);
					commandSender.sendCommand(channelSuffix14);
				}else if(channel==15){
					commandSender.sendCommand(channelPrefix);
					commandSender.sendCommand(channelSuffix15);
				}else if(channel==16){
					commandSender.sendCommand(channelPrefix);
					commandSender.sendCommand(channelSuffix16);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * 发送基本导联通道命令
	 * @param channel
	 */
	public static void sendChannelSelectShort(int channel) {
		try{
			// The four short channels map to every fourth full channel, N to 4N-3: channel 1 sends
			// the frames for channel 1, 2 for 5, 3 for 9 and 4 for 13. Other values send nothing.
			if(commandState==stateReady){
				if(channel==1) commandSender.sendCommand(channelSelect1);
				else if(channel==2) commandSender.sendCommand(channelSelect5);
				else if(channel==3) commandSender.sendCommand(channelSelect9);
				else if(channel==4) commandSender.sendCommand(channelSelect13);
			}else if(commandState==stateSetup){
				if(channel==1){
					commandSender.sendCommand(channelPrefix);
					commandSender.sendCommand(channelSuffix1);
				}else if(channel==2){
					commandSender.sendCommand(channelPrefix);
					commandSender.sendCommand(channelSuffix5);
				}else if(channel==3){
					commandSender.sendCommand(channelPrefix);
					commandSender.sendCommand(channelSuffix9);
				}else if(channel==4){
					commandSender.sendCommand(channelPrefix);
					commandSender.sendCommand(channelSuffix13);
				}

			}

		}catch (Exception e){
			e.printStackTrace();
		}

	}

}
