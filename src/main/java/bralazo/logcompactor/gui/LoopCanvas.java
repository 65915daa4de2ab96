/*
 * Draws a bracket beside the log text for each loop node in the first call tree, coloured by loop
 * type, and lets clicks select or fold a loop. renew walks the tree's top node list through
 * loopListMaker, counting text lines as it descends. It records each loop's start line, end line
 * and nesting depth in loopNodes, and the deepest level in maxDepth. paint draws from that list.
 * The mouse handler maps x to a depth column and y to a line, picks the matching loop, and either
 * selects its lines in the text area or toggles its fold, reloads the text and calls renew again.
 */
package bralazo.logcompactor.gui;

import bralazo.node.BlockNode;
import bralazo.node.CallNode;
import bralazo.node.CallTreeManager;
import bralazo.node.LoopNode;
import bralazo.node.MethodMissingLoopNode;
import bralazo.node.Node;
import bralazo.node.NodeList;
import bralazo.node.ObjectDifferenceLoopNode;
import bralazo.node.SimpleLoopNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

class LoopCanvas extends JPanel {

	/**
	 * Width in pixels of the band that holds the brackets; outer loops reach its right edge and
	 * deeper ones stop further left.
	 */
	public static int MAX_LOOP_WIDTH = 100;

	private final LogTextArea text;
	private final LogTextAreaFrame frame;

	/**
	 * DrawLoopSet entries in tree order, so start lines never decrease; the click handler's early
	 * break relies on this.
	 */
	private List loopNodes = new ArrayList();
	/**
	 * Deepest loop nesting found by the last renew; 0 when there are no loops.
	 */
	private int maxDepth = 0;
	/**
	 * Running line counter, used only while renew walks the tree.
	 */
	private int line;

	public LoopCanvas(LogTextAreaFrame frame, LogTextArea area) {
		this.frame = frame;
		setPreferredSize(new Dimension(150, 50));
		setBackground(Color.white);
		text = area;
		text.setLoopCanvas(this);
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int x = e.getX();
				int depth;
				// A click right of the band gets depth 0, which finds no loop and clears the
				// selection.
				if (x > MAX_LOOP_WIDTH) {
					depth = 0;
				} else {
					// Otherwise the band is split into maxDepth columns of MAX_LOOP_WIDTH /
					// maxDepth pixels, counted from the right: with width 100 and maxDepth 4, x =
					// 60 gives (100 - 60) / 25 + 1 = 2.
					if (maxDepth == 0) {
						depth = 0;
					} else
						depth = (MAX_LOOP_WIDTH - x) / (MAX_LOOP_WIDTH / maxDepth) + 1;
				}
				// Zero-based text line under the pointer.
				int line = e.getY() / text.getCharHeight();
				DrawLoopSet loop = null;
				if (depth > 0) {
					List loopList = new ArrayList();
					for (Iterator it = loopNodes.iterator(); it.hasNext();) {
						DrawLoopSet temp = (DrawLoopSet) it.next();
						// A candidate covers the clicked line and is no deeper than the clicked
						// column.
						if (line >= temp.getStart() && line <= temp.getEnd() && temp.getDepth() <= depth)
							loopList.add(temp);
						// Later entries start even further down, so none of them can cover this
						// line.
						if (line < temp.getStart())
							break;
					}
					// Nested loops are added after the loops that contain them, so the last
					// candidate is the innermost one.
					if (!loopList.isEmpty())
						loop = (DrawLoopSet) loopList.get(loopList.size() - 1);
				}
				if (loop == null)
					text.setSelectedRange(-1, -1);
				else if (e.getModifiers() == MouseEvent.BUTTON1_MASK) { // left click
					text.setSelectedRange(loop.getStart(), loop.getEnd());
				} else if (e.getModifiers() == MouseEvent.BUTTON3_MASK) { // right click
					// Right click toggles folding. The text is then reloaded and the loop list
					// rebuilt, because folding changes line numbers; the selection follows the
					// rebuilt loop.
					loop.getNode().setFold(!loop.getNode().isFold());
					text.load();
					// The loop keeps its place in the rebuilt list, where its new end is read.
					int index = loopNodes.indexOf(loop);
					renew();
					loop = (DrawLoopSet) loopNodes.get(index);
					frame.getScrollPane().revalidate();
					CallTreeManager.getInstance().getCallTree(0).fireDataChange();
					text.setSelectedRange(loop.getStart(), loop.getEnd());
				}
				LoopCanvas.this.requestFocusInWindow();
				text.repaint();
				LoopCanvas.this.repaint();
			}
		});
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
			}
		});

	}

	/**
	 * Draws one bracket from row start to row end (1-based), labelled at its middle. The label is
	 * the range of loop numbers when the loop is folded and has any, otherwise "1"; folded numbers
	 * 3 to 7 give "3-7", and equal ends give a single number.
	 */
	public void drawLoop(Graphics g, int start, int end, LoopNode node, int depth) {
		int minNum;
		int maxNum;
		if (node.isFold() && node.getLoopNums().size() != 0) {
			minNum = node.getLoopNum(0);
			maxNum = node.getLoopNum(node.getLoopNums().size() - 1);
		} else {
			minNum = 1;
			maxNum = 1;
		}
		int fontHeight = g.getFontMetrics().getHeight();
		// Column edge for this depth: with width 100 and maxDepth 4, depth 1 lands at 100 and
		// depth 4 at 25.
		int x = MAX_LOOP_WIDTH / maxDepth * (maxDepth - depth + 1);
		g.drawLine(0, (start - 1) * fontHeight + 3, x, (start - 1) * fontHeight + 3);
		// Vertical stroke from the top line down to the row midway between start and end, where
		// the label sits.
		g.drawLine(x, (start - 1) * fontHeight + 3, x, (int) (((end + start) / 2.0 - 1) * fontHeight + 3));
		String num = minNum + "";
		if (minNum != maxNum) {
			num += "-" + maxNum;
		}

		int margin = g.getFontMetrics().stringWidth(num) / 2;
		g.drawString(num, x - margin, (int) ((end + start) / 2.0 * fontHeight));
		// Second stroke resumes just below the label's baseline and runs to the bottom of the end
		// row.
		g.drawLine(x, (int) ((end + start) / 2.0 * fontHeight) + 5 - 3, x, end * fontHeight);
		g.drawLine(0, end * fontHeight, x, end * fontHeight);
	}

	/**
	 * Adds 1 to each zero-based line, because drawLoop expects 1-based rows; loop node types other
	 * than the three listed are not drawn.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(Color.black);
		Iterator it = loopNodes.iterator();
		g.setColor(Color.black);
		while (it.hasNext()) {
			DrawLoopSet loop = (DrawLoopSet) it.next();
			LoopNode node = loop.getNode();
			if (node instanceof SimpleLoopNode) {
				g.setColor(Color.black);
				drawLoop(g, loop.getStart() + 1, loop.getEnd() + 1, node, loop.getDepth());
			} else if (node instanceof ObjectDifferenceLoopNode) {
				g.setColor(Color.blue);
				drawLoop(g, loop.getStart() + 1, loop.getEnd() + 1, node, loop.getDepth());
			} else if (node instanceof MethodMissingLoopNode) {
				g.setColor(Color.red);
				drawLoop(g, loop.getStart() + 1, loop.getEnd() + 1, node, loop.getDepth());
			}
		}
	}

	/**
	 * Rebuilds loopNodes and maxDepth from scratch for the current first call tree.
	 */
	public void renew() {
		NodeList nodes = CallTreeManager.getInstance().getCallTree(0).getTopNodeList();
		maxDepth = 0;
		line = 0;// next line
		loopNodes.clear();
		if (nodes != null) {
			loopListMaker(nodes.nodeIterator(), loopNodes, 1);// new loop set
			// Matching the text area's height keeps the brackets aligned with the text when both
			// scroll.
			setPreferredSize(new Dimension((int) getSize().getWidth(), (int) text.getPreferredSize().getHeight()));
		}
		revalidate();
	}

	/**
	 * Depth-first walk. Call and block nodes each take one line before and one after their
	 * children, and a loop node takes no line of its own. Its entry spans from the counter's value
	 * on entry to one less than its value after the children, so a loop with no lines inside ends
	 * one line above its start.
	 */
	private void loopListMaker(Iterator it, List loopList, int loopDepth) {
		// loopDepth is the depth a loop found here would get, so the deepest actual loop is one
		// less; the top-level call with 1 leaves maxDepth at 0.
		if (loopDepth - 1 > maxDepth)
			maxDepth = loopDepth - 1;
		while (it.hasNext()) {
			Node node = (Node) it.next();
			if (node instanceof CallNode) {
				line++;
				loopListMaker(node.nodeIterator(), loopList, loopDepth);
				line++;
			} else if (node instanceof LoopNode) {
				LoopNode loop = (LoopNode) node;
				DrawLoopSet loopSet = new DrawLoopSet(loop, line, line, loopDepth);
				loopList.add(loopSet);
				loopListMaker(node.nodeIterator(), loopList, loopDepth + 1);
				// set max loop end line;
				loopSet.setEnd(line - 1);
			} else if (node instanceof BlockNode) {
				line++;
				loopListMaker(node.nodeIterator(), loopList, loopDepth);
				line++;
			}
		}
	}
}
