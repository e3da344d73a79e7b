/*
 * A last-in-first-out stack of int values backed by an ArrayList.
 */
package com.fenvodex.ots.cdn.video.utils;

import java.util.ArrayList;

public class BufferStack {
	
	private ArrayList<Integer> stack;

	public BufferStack() {
		super();
		stack=new ArrayList<Integer>();
	}

	public boolean push(int time) {
		stack.add(time);
		return false;
	}

	/**
	 * Removes and returns the newest value, or -1 when the stack is empty.
	 */
	public int pop() {
		int time=-1;
		if (!isEmpty()) {
			time= stack.get(stack.size()-1);
			stack.remove(stack.size()-1);
		}
		return time;
	}

	public boolean isEmpty() {
		return stack.isEmpty();
	}
	
	public void clear(){
		stack.clear();
	}
}
