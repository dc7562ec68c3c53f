/*
 * Filters a stream of ECG points in two stages on one shared instance from getInstance.
 * processSample runs each point through baseFilter on the caller's thread, passes it straight to
 * receiveEcgInfo and, while the worker runs, queues it. The worker started by initBaseFilter runs
 * runFilterLoop. At every windowSize collected points it scans the new window for points with a
 * positive qrsResult and marks points around each beat. It then outputs earlier points through
 * receiveAutoFilterData, using qrsFilter for marked points and noiseFilter for the rest.
 * setCallback and initBaseFilter must come before the first sample, and stop ends the worker at
 * its next loop check.
 */
package com.jalvavan.proxy.util;

import com.jalvavan.algorithm.SignalFilter;
import com.jalvavan.ndk.EcgInfo;
import com.jalvavan.proxy.cb.EcgCallBackInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 心电图滤波类
 *
 *
 */
public final class EcgFilter {
	
	
	
	//回调接口
	EcgCallBackInterface callback;

	/**
	 * Hand-off between processSample on the caller's thread and the worker; it is a concurrent
	 * queue so both sides can use it without locks.
	 */
	ConcurrentLinkedQueue<EcgInfo> samples = new ConcurrentLinkedQueue<>();
	/**
	 * beatSamples and beatFlags grow together, one entry per accepted sample, so an index into one
	 * matches the other. After each pass both drop the points before windowStart.
	 */
	ArrayList<EcgInfo> beatSamples = new ArrayList<>();// 已接收的点数据
	/**
	 * Number of entries now in beatSamples; the window trimming lowers it, so it is not a total of
	 * points received.
	 */
	int sampleCount = 0;
	//标志位列表，表明序列某点是否属于心跳
	List<Boolean> beatFlags=new ArrayList<>();
	int windowStart = 0;//  beatSamples列表开始索引
	int windowEnd = 0;//  beatSamples列表结束索引
	/**
	 * Nothing assigns windowSize after this, so setSampleRate leaves the window at 256 points.
	 */
	int windowSize = 256;// 1秒的数据
	int qrsWidth;//QRS宽度
	/**
	 * processedStart to processedEnd is the half-open range of beatSamples indexes output in the
	 * current pass.
	 */
	int processedEnd = 0;
	int processedStart = 0;
	/**
	 * Set to idx - qrsResult, so qrsResult counts how far back from the scanned point the beat
	 * lies; idx 120 with qrsResult 20 gives 100.
	 */
	int lastBeatIndex = 0;
	boolean hasBeats = false;
	/**
	 * volatile because stop, startWorker and the restart path write these on one thread while the
	 * worker reads them on its own.
	 */
	volatile boolean running = false;
	//当前的后台处理线程
	volatile Thread worker;

	int sampleRate=256;
	
	private SignalFilter baseFilter;
	private int baseCutoff=4;
	private int baseBandwidth=15;
	private int baseOrder=4;
	private float baseQ=3.0f;
	
	
	SignalFilter qrsFilter;
	SignalFilter noiseFilter;
	
	int qrsOrder=2;
	int noiseOrder=2;
	int qrsCutoff=15;
	int noiseCutoff=4;
	
	int qrsParam=4;
	int noiseParam=4;
	float qrsFloat=3.0f;
	float noiseFloat=3.0f;
	
	
	/**
	 * Lower bound for qrsWidth: a beat reporting beatWidth 10 is marked with width 18.
	 */
	int minBeatWidth = 18;// 最小QRS宽度
	
	private int centerOffset=0;
	private int maxBuffer=4096;
	private boolean enabled;

	/**
	 * The holder class creates the single instance on first use; every caller shares its filters,
	 * queue and worker.
	 */
	public static synchronized EcgFilter getInstance() {
		return EcgFilterHolder.INSTANCE;
	}

	private static class EcgFilterHolder {
		private static final EcgFilter INSTANCE = new EcgFilter();
	}
	
	
	public void setCallback(EcgCallBackInterface callBack){
		callback=callBack;
	}
	

	public int getSampleRate(){
		return sampleRate;
	}
	
	/**
	 * 处理点数据
	 * @param ecgInfo
	 */
	public void processSample(EcgInfo ecgInfo){
		try{
			// initBaseFilter must run first, or baseFilter is null and the exception is only
			// printed.
			if(ecgInfo==null) return;
			
			ecgInfo.baseFilterData=baseFilter.filter(ecgInfo.processedEcgSample);
			callback.receiveEcgInfo(ecgInfo);

			
			// After stop, points are still base-filtered and reach receiveEcgInfo; they are only
			// kept out of the queue.
			if(!running) return;
		
			samples.add(ecgInfo);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * 初始化心电数据过滤器
	 */
	public void initBaseFilter(){

		// A new baseFilter is built on each call from the current sampleRate, so setSampleRate
		// must run first; startWorker does nothing if a worker is already running.
		baseFilter = new SignalFilter(sampleRate);
		baseFilter.setOrderParams(baseOrder, sampleRate, baseQ);
		baseFilter.setBandParams(baseCutoff, sampleRate, baseBandwidth);
		startWorker();
	}
	
	/**
	 * 开启后台处理线程
	 */
	private void startWorker() {
		if (!running) {
			running = true;
			worker = new FilterThread(this);
			worker.start();
		}
	}


	public void setCenterOffset(int centerOffset) {
		this.centerOffset=centerOffset;
	}
	
	//获取实际显示的中间值
	public double computeOffset(double centerY){
		
		// centerOffset/2 is integer division: centerOffset 101 and centerY 1000 give 50 + (2048 -
		// 1000) = 1098.
		return centerOffset/2 + (maxBuffer / 2 - centerY);
	}

	public void setSampleRate(int sampleRate){
		this.sampleRate=sampleRate;
	}
	
	/**
	 * 基本的低通参数，默认4
	 * 
	 * 
	 * @param cutoff 截止频率低
	 * 
	 */
	public void setBaseCutoff(int cutoff){
		this.baseCutoff=cutoff;
		// Before initBaseFilter, baseFilter is null and the value is only stored, to be used when
		// the filter is built.
		applyBaseFilter();
	}
	
	/**
	 * 基本的带宽
	 * 
	 * @param bandwidth
	 */
	public void setBaseBandwidth(int bandwidth){
		this.baseBandwidth=bandwidth;
		applyBaseFilter();	
	}
	
	/**
	 * 设置外部定义的基本的带宽参数
	 * 
	 * @param cutoff
	 * @param bandwidth
	 */
	public void setBaseParams(int cutoff,int bandwidth){
		this.baseCutoff=cutoff;
		this.baseBandwidth=bandwidth;
		applyBaseFilter();
	}
	
	/**
	 * 设置外部定义的基本的参数
	 * @param order
	 * @param qVal
	 */
	public void setBaseFloatParams(int order,float qVal){
		this.baseOrder=order;
		this.baseQ=qVal;
		applyBaseFilter();
	}
	
	/**
	 * 
	 * @param order
	 * @param qVal
	 */
	public void setQrsFilterParams(int order,float qVal){
		this.qrsParam=order;
		this.qrsFloat=qVal;
		// Before a worker run the filter does not exist yet; the stored values are used when
		// runFilterLoop builds it.
		if(this.qrsFilter!=null){
			qrsFilter.setOrderParams(qrsParam, sampleRate, qrsFloat);
			qrsFilter.setBandParams(qrsOrder, sampleRate, qrsCutoff);
		}
	}

	/**
	 * 
	 * @param order
	 * @param qVal
	 */
	public void setNoiseFilterParams(int order,float qVal){
		this.noiseParam=order;
		this.noiseFloat=qVal;
		if(this.noiseFilter!=null){
			noiseFilter.setOrderParams(noiseParam, sampleRate, noiseFloat);
			noiseFilter.setBandParams(noiseOrder, sampleRate, noiseCutoff);
		}
	}

	/**
	 * 设置QRS和噪音过滤参数
	 * @param qrsVal QRS信号参数
	 * @param noiseVal 噪音信号参数
	 */
	public void setQrsOrderParams(int qrsVal,int noiseVal){
		this.qrsOrder=qrsVal;
		this.noiseOrder=noiseVal;
		applyFilters();
	}
	

	/**
	 * 设置QRS和噪音过滤参数
	 * @param qrsVal QRS信号参数
	 * @param noiseVal 噪音信号参数
	 */
	public void setQrsCutoffParams(int qrsVal,int noiseVal){
		this.qrsCutoff=qrsVal;
		this.noiseCutoff=noiseVal;
		applyFilters();
	}
	
	
	//应用信号两个滤波器
	private void applyQrsOrder(int qrsOrder,int qrsCutoff){
		this.qrsOrder=qrsOrder;
		this.qrsCutoff=qrsCutoff;
		if(qrsFilter!=null){
			qrsFilter.setOrderParams(qrsParam, sampleRate, qrsFloat);
			qrsFilter.setBandParams(this.qrsOrder, sampleRate, this.qrsCutoff);
		}	
	}
	
	private void applyNoiseOrder(int noiseOrder,int noiseCutoff){
	
		this.noiseOrder=noiseOrder;
		this.noiseCutoff=noiseCutoff;
		if(noiseFilter!=null){
			noiseFilter.setOrderParams(noiseParam, sampleRate, noiseFloat);
			noiseFilter.setBandParams(this.noiseOrder, sampleRate, this.noiseCutoff);
		}
	}
	
	private void applyQrsFilter(int order,int cutoff,int qVal,int qValF){
		this.qrsOrder=order;
		this.qrsCutoff=cutoff;
		this.qrsParam=qVal;
		this.qrsFloat=qValF;

		if(qrsFilter!=null){
			qrsFilter.setOrderParams(qrsParam, sampleRate, qrsFloat);
			qrsFilter.setBandParams(qrsOrder, sampleRate, qrsCutoff);
		}
		
	}
	
	private void applyNoiseFilter(int order,int cutoff,int qVal,int qValF){
		this.noiseOrder=order;
		this.noiseCutoff=cutoff;
		this.noiseParam=qVal;
		this.noiseFloat=qValF;
		if(noiseFilter!=null){
			noiseFilter.setOrderParams(noiseParam, sampleRate, noiseFloat);
			noiseFilter.setBandParams(noiseOrder, sampleRate, noiseCutoff);
		}		
	}
	

	/**
	 * 后台线程处理
	 */
	void runFilterLoop() {
		try{
			// Each run, including a restart after an error, starts from empty buffers and builds
			// new qrs and noise filters from the current fields and sampleRate.
			samples.clear();
			beatSamples.clear();
			sampleCount = 0;
			beatFlags.clear();
			hasBeats = false;
			
			windowStart = 0;
			processedStart = 0;
			processedEnd = 0;
			lastBeatIndex = 0;


			//重新初始化数据
			qrsFilter = new SignalFilter(sampleRate);
			qrsFilter.setOrderParams(qrsParam, sampleRate, qrsFloat);
			qrsFilter.setBandParams(qrsOrder, sampleRate, qrsCutoff);
		
			noiseFilter = new SignalFilter(sampleRate);
			noiseFilter.setOrderParams(noiseParam, sampleRate, noiseFloat);
			noiseFilter.setBandParams(noiseOrder, sampleRate, noiseCutoff);
			
			// A worker that a later start has replaced ends here.
			while (running && worker == Thread.currentThread()) {
			
				if (samples.isEmpty()) {
					try{
						Thread.sleep(5);
					}catch(InterruptedException err){
						err.printStackTrace();
					}
					continue;
				}

				// size() is read again after every poll, so with no new arrivals 10 queued points
				// give 5 polls; the rest wait for the next pass of the outer loop.
				for (int i = 0; i < samples.size(); i++) {

					EcgInfo ecgInfo=samples.poll();
					
					if(ecgInfo!=null)
					{
						beatSamples.add(ecgInfo);
						sampleCount++;
						//为处理信号点添加标志
						beatFlags.add(false);
					
					}
					
					// 每攒够windowSize个点处理一次
					if (sampleCount % windowSize == 0) {

						windowEnd = sampleCount;
						// Trace: at 256 points windowStart stays 0. At 512 it becomes 256 and the
						// scan covers 256 to 511. The trim at the end then brings sampleCount back
						// to 256, so the lists hold 256 to 512 points.
						if (windowEnd > windowSize)
							windowStart = windowEnd - windowSize;

						// If a beat is found, processedEnd moves to the last beat point, so points
						// after it are output next pass, after the next window's beats can mark
						// them.
						processedEnd = windowEnd;
						//确实到底是什么波形,以此确定用啥过滤器
						for (int idx = windowStart; idx < windowEnd; idx++) {
							EcgInfo info=beatSamples.get(idx);
							
							//如果有心跳
							if (info.qrsResult<=0)
								continue;

							if (!hasBeats) {
								hasBeats = true;
							}

							//QRS宽度，就是波的最小单位
							if(info.beatWidth<minBeatWidth){
								qrsWidth=minBeatWidth;
							}
							else{
								qrsWidth=info.beatWidth;
							}

							lastBeatIndex = idx - info.qrsResult;
							
							// This marks qrsWidth points around the beat, so a beat at 100 with
							// qrsWidth 18 marks indices 92 to 109. Indices outside the lists, such
							// as points not yet received, are not marked.
							int markStart=lastBeatIndex - (qrsWidth/2-1);
							int markEnd=lastBeatIndex + qrsWidth/2;
							for(int markIdx=markStart;markIdx<=markEnd;markIdx++){
								//确定有心跳，心跳找到了
								if(markIdx>=0&&markIdx<beatFlags.size()){
									beatFlags.set(markIdx, true);
								}
							}
							
							processedEnd = idx;						
						}

						
						
						for (int idx = processedStart; idx < processedEnd; idx++) {
							
							double filtered = 0;
							
							// Until the first beat is seen every point goes through qrsFilter;
							// after that only marked points do.
							if (!hasBeats) {
								filtered =qrsFilter.filter(beatSamples.get(idx).processedEcgSample);
							} else {
			
								if(beatFlags.get(idx)){
									
									filtered = qrsFilter.filter(beatSamples.get(idx).processedEcgSample);
								}
								else{
								
									filtered = noiseFilter.filter(beatSamples.get(idx).processedEcgSample);
								}
							}
							
							callback.receiveAutoFilterData(filtered);

							try{
								// The 3 ms pause per output point makes a 256-point pass take at
								// least 768 ms.
								Thread.sleep(3);
							}catch (InterruptedException err){
								err.printStackTrace();
							}
						}
						processedStart = processedEnd;

						// Points before windowStart are output and not scanned again. Dropping them
						// keeps at most two windows, and sampleCount stays a multiple of windowSize.
						beatSamples.subList(0, windowStart).clear();
						beatFlags.subList(0, windowStart).clear();
						sampleCount -= windowStart;
						processedStart -= windowStart;
						windowStart = 0;
					}

				}
				
			}
		}catch (Exception e){
			//运行中出错时重新启动处理线程
			if (running && worker == Thread.currentThread()) {
				// The new worker starts again from empty buffers and new filters.
				worker = new FilterThread(this);
				worker.start();
			}
			
			e.printStackTrace();
		}


	}


	/**
	 * 
	 * 处理QRS和噪音阈值
	 */
	private void applyFilters(){
		if(qrsFilter!=null){
			qrsFilter.setOrderParams(qrsParam, sampleRate, qrsFloat);
			qrsFilter.setBandParams(qrsOrder, sampleRate, qrsCutoff);
		}
		
		if(noiseFilter!=null){
			noiseFilter.setOrderParams(noiseParam, sampleRate, noiseFloat);
			noiseFilter.setBandParams(noiseOrder, sampleRate, noiseCutoff);
		}	
	}

	
	
	/**
	 * 设置最小的QRS宽度
	 * @param width
	 */
	public void setMinBeatWidth(int width)
	{
		this.minBeatWidth=width;
	}

	private void applyBaseFilter(){
		//基本的低通
		if(baseFilter!=null){
			baseFilter.setOrderParams(baseOrder, sampleRate, baseQ);
			baseFilter.setBandParams(baseCutoff, sampleRate, baseBandwidth);
		}
	}
	
	
	
	/**
	 * 
	 * 停止过滤器处理动作
	 */
	public void stop() {
		// The worker notices at its next loop check and returns; queued points stay until the next
		// runFilterLoop clears them.
		running = false;
		
		centerOffset=0;
	}
	
	

}
