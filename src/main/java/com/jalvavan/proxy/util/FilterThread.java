/*
 * Runs the owning EcgFilter's processing loop on its own background thread.
 */
package com.jalvavan.proxy.util;

// 过滤线程实现过滤

final class FilterThread extends Thread {
	
	private EcgFilter owner;
	FilterThread(EcgFilter filter){
		owner=filter;
	}
	
	@Override
	public void run() {
		owner.runFilterLoop();
	}

}
