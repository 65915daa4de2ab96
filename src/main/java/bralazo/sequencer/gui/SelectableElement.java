/*
 * Pairs a screen rectangle with a sequence element and a priority so that a point can be tested
 * against it. Instances order first by the rectangle's width plus height, then by x, then by y.
 * Equality follows that ordering, so two entries with the same geometry are equal whatever element
 * they hold.
 */
package bralazo.sequencer.gui;

import bralazo.sequencer.ISequenceElement;

import java.awt.Point;
import java.awt.Rectangle;

public class SelectableElement implements Comparable{
	public static final int SEQUENCE_LINE = 0;
	public static final int SEQUENCE_STRING = 1;
	public static final int CALLED = 2;
	public static final int LOOP = 3;
	public static final int BLOCK = 4;
	public static final int PRIORITY_NUM = 5;

	private Rectangle range;
	private ISequenceElement element;
	private int priority;

	public SelectableElement(Rectangle range, ISequenceElement element, int priority) {
		this.range = range;
		this.element = element;
		this.priority = priority;
	}

	public SelectableElement(Rectangle range, ISequenceElement element) {
		this.range = range;
		this.element = element;
		// The two-argument form defaults the priority to CALLED (2).
		this.priority = CALLED;
	}

	/**
	 * Both comparisons are inclusive, so edges count as inside: a rectangle at x=10 with width 5
	 * accepts any x from 10 to 15.
	 */
	public boolean isInRange(Point p){
		if(range.getX() <= p.x && range.getX()+range.getWidth() >= p.x &&
			 range.getY() <= p.y && range.getY()+range.getHeight() >= p.y)
			return true;
		else
			return false;
	}

	public boolean isInRange(int x, int y){
		if(range.getX() <= x && range.getX()+range.getWidth() >= x &&
			 range.getY() <= y && range.getY()+range.getHeight() >= y)
			return true;
		else
			return false;
	}

	public Rectangle getRange() { return range; }
	public ISequenceElement getElement() { return element; }
	public int getPriority() { return priority; }

	public int compareTo(Object o){
		// Any object that is not a SelectableElement compares as 1, so equals never matches it.
		if(!(o instanceof SelectableElement))
			return 1;
		SelectableElement element = (SelectableElement)o;
		// A negative result puts the smaller rectangle first; e.g. 10x20 against 15x20 gives 30-35
		// = -5.
		int large = (int)(getRange().getWidth()+getRange().getHeight() - element.getRange().getWidth()-element.getRange().getHeight());
		if(large != 0)
			return large;

		int pointX = (int)(getRange().getX() - element.getRange().getX());
		if(pointX != 0)
			return pointX;

		return (int)(getRange().getY() - element.getRange().getY());
	}

	public boolean equals(Object o){
		return (compareTo(o) == 0);
	}
}
