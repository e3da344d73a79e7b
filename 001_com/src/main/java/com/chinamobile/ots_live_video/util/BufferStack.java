/*
 * Last-in-first-out stack of ints backed by an ArrayList; pop returns -1 when the stack is empty,
 * so a pushed -1 can't be told apart from an empty stack.
 */
package com.chinamobile.ots_live_video.util;

import java.util.ArrayList;

/**
 * 记录操作压栈
 */
public class BufferStack {
	private ArrayList<Integer> stack;

	public BufferStack() {
		stack = new ArrayList<Integer>();
	}

	public boolean push(int value) {
		stack.add(value);
		return false;
	}

	public int pop() {
		if (!isEmpty()) {
			int value = stack.get(stack.size() - 1);
			stack.remove(stack.size() - 1);
			return value;
		} else {
			return -1;
		}
	}

	public boolean isEmpty() {
		return stack.isEmpty();
	}

	public void clear() {
		stack.clear();
	}
}
