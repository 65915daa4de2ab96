package bralazo.library;

import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A queue data structure
 
 */
public class LinkedListQueue {
	/**
	 * Every method holds the queue's lock, so one thread may offer while another polls.
	 */
	private List list = new LinkedList();

	/**
	 * @see java.util.Queue
	 */
	public synchronized Object element() {
		if(!list.isEmpty())
			return list.get(0);
		else
			throw new NoSuchElementException();
	}
	
	/**
	 * @see java.util.Queue
	 */
	public synchronized boolean offer(Object o) {
		// Appends at the tail and never refuses an element, so the result is always true.
		list.add(o);
		return true;
	}
	/**
	 * @see java.util.Queue
	 */
	public synchronized Object peek() {
		if(!list.isEmpty()) {
			return list.get(0);
		} else
			return null;
	}
	/**
	 * @see java.util.Queue
	 */
	public synchronized Object poll() {
		if(!list.isEmpty()) {
			Object o = list.get(0);
			// Removes the head after reading it, so the pair must stay under one lock.
			list.remove(0);
			return o;
		} else
			return null;
	}
	/**
	 * @see java.util.Queue
	 */
	public synchronized Object remove() {
		if(!list.isEmpty()) {
			Object o = list.get(0);
			list.remove(0);
			return o;
		} else
			throw new NoSuchElementException();
	}
	/**
	 * Return the size of the queue.
	 * @return the size of the queue
	 */
	public synchronized int size() {
		return list.size();
	}
}
