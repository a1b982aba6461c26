/*
 * Base for runnable work items: run only delegates to the subclass's proc, which can read the
 * optional object given at construction.
 */
package com.obrilor.video.task;

public abstract class FSTask implements Runnable {
	
	protected Object obj = null;
	
	public FSTask() {
		
	}
	
	public FSTask(Object obj) {
		this.obj = obj;
	}
	
	public Object getObj() {
		return obj;
	}
	
	public abstract void proc();

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		proc();
	}
}
