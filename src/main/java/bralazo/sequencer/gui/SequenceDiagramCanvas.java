/*
 * Renders a sequence diagram from a SequenceModel onto a Swing panel and turns mouse input into
 * selection, folding and scrolling. Each paint clears the hit areas and works out which object
 * columns and sequence rows the enclosing scroll pane shows. It draws only those, in the order
 * blocks, loops, lifelines with activation boxes, then call and return arrows, and registers a
 * SelectableElement for each clickable shape in a per-priority set. Clicks are resolved against
 * those sets, so hit testing always reflects the last paint. The model and horizontal spacing come
 * from the adjuster when one is set, the scroll bars are found lazily by getViewRange, and model
 * data and selection callbacks drive resize and repaint.
 */
package bralazo.sequencer.gui;

import bralazo.library.DataChangeListener;
import bralazo.library.SelectionChangeListener;
import bralazo.node.LoopNode;
import bralazo.node.MethodMissingLoopNode;
import bralazo.node.ObjectDifferenceLoopNode;
import bralazo.node.SimpleLoopNode;
import bralazo.sequencer.Called;
import bralazo.sequencer.ISequenceElement;
import bralazo.sequencer.Sequence;
import bralazo.sequencer.SequenceBlock;
import bralazo.sequencer.SequenceLoop;
import bralazo.sequencer.SequenceModel;
import bralazo.sequencer.SequenceObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * Listens to the model in two ways: a data change resizes and repaints, while a selection change
 * only repaints because the size cannot change.
 */
@SuppressWarnings({ "unchecked", "serial" })
public class SequenceDiagramCanvas extends JPanel implements
    DataChangeListener, SelectionChangeListener {

  // Prefix put in front of a call label when the sequence reports isBranch, so the label reads
  // like "? 3: foo(x)".
  private final static String BRANCH_MARK = "? ";

  /** グローバル変数 **/

  private final static int BLOCK_TAG_WIDTH = SequenceDiagramsAdjuster.OBJECT_WIDTH;

  // Static, so every canvas shares one value; resize and paint overwrite it from the adjuster when
  // one is set. Together with OBJECT_WIDTH it gives the horizontal pitch of one object column.
  private static int objectsSpace = SequenceDiagramsAdjuster.MINIMUM_OBJECTS_SPACE;

  // Fill colour for selected blocks and loops; selected arrows and activation boxes use plain blue
  // instead.
  private final static Color selectionColor = new Color(204, 204, 255);

  // Used only when no adjuster is set, because getModel returns the adjuster's model first.
  private SequenceModel model;

  private static boolean allClassName = false;

  private SequenceDiagramsAdjuster adjuster;

  // Null until getViewRange finds an enclosing JScrollPane; the drag handler and scroll
  // dereference it without a check, so they rely on a paint having run inside a scroll pane first.
  private JScrollBar verticalBar;

  private JScrollBar horizontalBar;

  // Holds one TreeSet of SelectableElement per priority, indexed by getPriority(). Paint empties
  // every set and the draw methods refill them, and mouseClicked walks the sets in index order, so
  // a hit in a lower-index set wins over any overlapping shape in a later one.
  private List selectablePriorityList;

  private String prevSerchText;

  private int prevDirection;

  // Anchor point of the current press; every drag event measures its distance from this point
  // until the next press.
  private Point prevMousePressPoint; // ドラッグの情報

  // Set by the drag handler and read on release to decide whether the hand cursor must be put back
  // to the default.
  private boolean mouseDragged; // ドラッグをしたか


  /** コンストラクタ **/
  
  /** ローカルデータのセットアップ */
  {
    // The instance initializer runs before either constructor body, so the list exists when the
    // constructors add the per-priority sets.
    selectablePriorityList = new ArrayList();
    prevDirection = 0;
    prevMousePressPoint = null;
    mouseDragged = false;
  }
  
  // Only this constructor installs the mouse listeners; the model must then come from an adjuster
  // or setModel, and until then getModel returns null and paint draws nothing.
  public SequenceDiagramCanvas() {
    super();
    this.setBackground(Color.white);
    // One empty set per priority so that get(priority) in the draw methods always finds a set.
    for (int i = 0; i < SelectableElement.PRIORITY_NUM; i++) {
      selectablePriorityList.add(new TreeSet());
    }

    this.addMouseListener(new MouseAdapter() {

      // Hit-tests the click against the areas registered by the last paint.
      public void mouseClicked(MouseEvent e) {
        Point p = e.getPoint();

        for (Iterator listIt = selectablePriorityList.iterator(); listIt
            .hasNext();) {
          Collection selectableElements = (Collection) listIt.next();
          for (Iterator elementIt = selectableElements.iterator(); elementIt
              .hasNext();) {

            SelectableElement element = (SelectableElement) elementIt.next();
            // The first element whose area contains the point decides the action, in priority-set
            // order and then in each TreeSet's own order.
            if (element.isInRange(p)) {
              ISequenceElement sequenceElement = element.getElement();
              if (e.getButton() == MouseEvent.BUTTON1) {
                // A left double click toggles state instead of selecting: a loop flips its fold
                // flag, a Called or a block flips its node's behind flag. The model is then
                // renewed and the handler returns without touching the selection.
                if (e.getClickCount() == 2) {
                  if (sequenceElement instanceof SequenceLoop) {
                    SequenceLoop loop = (SequenceLoop) sequenceElement;
                    loop.getNode().setFold(!loop.getNode().isFold());
                    getModel().renew();
                    return;
                  } else if (sequenceElement instanceof Called) {
                    Called called = (Called) sequenceElement;
                    called.getCallSequence().getNode().setBehind(
                        !called.getCallSequence().getNode().isBehind());
                    getModel().renew();
                    return;
                  } else if (sequenceElement instanceof SequenceBlock) {
                    SequenceBlock block = (SequenceBlock) sequenceElement;
                    block.getBlockNode()
                        .setBehind(!block.getBlockNode().isBehind());
                    getModel().renew();
                    return;
                  }
                }
              } else if (e.getButton() == MouseEvent.BUTTON2) {

              } else if (e.getButton() == MouseEvent.BUTTON3) {

              }
              // Every other click on an element, including other buttons and double clicks on
              // element kinds not handled above, selects that element.
              getModel().getSelectionModel().selectElement(
                  element.getElement());
              return;
            }
          }
        }
        // A click that hits no registered area clears the whole selection.
        getModel().getSelectionModel().clearAllSelection();
      }

      public void mousePressed(MouseEvent e) {
        // Records the drag anchor; nothing is scrolled on press.
        prevMousePressPoint = e.getPoint();
      }

      public void mouseReleased(MouseEvent e) {
        if (mouseDragged) {
          // The hand cursor is only set during a drag, so it only needs resetting when a drag
          // happened.
          setCursor(Cursor.getDefaultCursor());
        }
      }
    });

    this.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent e) {
        // A drag reported without a recorded press has no anchor to measure from.
        if (prevMousePressPoint == null) {
          return;
        }
        mouseDragged = true;
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Offset of the pointer from the press point, in canvas pixels.
        double diffX = e.getX() - prevMousePressPoint.getX();
        double diffY = e.getY() - prevMousePressPoint.getY();

        BoundedRangeModel verticalModel = verticalBar.getModel();
        BoundedRangeModel horizontalModel = horizontalBar.getModel();
        // Converts canvas pixels to scroll-model units by dividing the model maximum by the canvas
        // size. For example, a maximum of 2000 over a 1000-pixel width gives rate 2, so a 10-pixel
        // drag right lowers the value by 20. Subtracting makes the content follow the pointer.
        double xRate = horizontalModel.getMaximum() / getSize().getWidth();
        double yRate = verticalModel.getMaximum() / getSize().getHeight();

        horizontalModel
            .setValue((int) (horizontalModel.getValue() - diffX * xRate));
        verticalModel.setValue((int) (verticalModel.getValue() - diffY * yRate));
      }

    });
  }

  /**
   * モデルが適当な時はこっち使う
   */
  public SequenceDiagramCanvas(SequenceModel model) {
    // Unlike the no-argument constructor this one installs no mouse listeners; it only prepares
    // the hit sets and registers with the given model.
    super();
    this.setBackground(Color.white);
    for (int i = 0; i < SelectableElement.PRIORITY_NUM; i++) {
      selectablePriorityList.add(new TreeSet());
    }

    setModel(model);

  }

  // Once set, the adjuster supplies both the model returned by getModel and the object spacing
  // used by resize and paint.
  public void setSequenceDiagramsAdjuster(SequenceDiagramsAdjuster adjuster) {
    this.adjuster = adjuster;
  }

  // Prefers the adjuster's model, so the field set by setModel is ignored while an adjuster is
  // present.
  public SequenceModel getModel() {
    if (adjuster != null) {
      return adjuster.getModel();
    }
    return model;
  }

  // Sets the preferred size from the object and sequence counts; without a model it does nothing.
  public void resize() {

    SequenceModel model = getModel();
    if (model == null)
      return;

    // Holds the model's monitor while reading counts, as paint does while drawing.
    synchronized (model) {
      int objectNum = model.getObjectNum();
      int sequenceNum = model.getSequenceNum();
      if (adjuster != null) {
        objectsSpace = adjuster.getPreferredObjectsSpace();
      }

      /***********************************************************************
       * オブジェクト数に合わせてCanvasのサイズを変える
       ***********************************************************************/

      int x = (objectNum + 1)
          * (SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace)
          + SequenceDiagramsAdjuster.MARGIN.left
          + SequenceDiagramsAdjuster.MARGIN.right;
      // One extra column and one extra row are reserved. For example, with OBJECT_WIDTH 100,
      // objectsSpace 50 and zero margins, 4 objects give a width of 5 * 150 = 750 pixels.
      int y = (sequenceNum + 1) * SequenceDiagramsAdjuster.SEQUENCE_SPACE
          + SequenceDiagramsAdjuster.MARGIN.bottom;
      Dimension newSize = new Dimension(x, y);
      this.setPreferredSize(newSize);
    }

    // revalidate lets the enclosing scroll pane pick up the new preferred size before the repaint.
    this.revalidate();
    this.repaint();
  }

  public void paint(Graphics g) {

    // super.paint fills the background with the white set in the constructors.
    super.paint(g);

    // 再描画するときにはオブジェクト選択状態を再設定する
    for (Iterator listIt = selectablePriorityList.iterator(); listIt.hasNext();) {
      ((Collection) listIt.next()).clear();
    }

    // Spacing is refreshed before any coordinate is computed, so the index window and the drawing
    // use the same pitch.
    if (adjuster != null) {
      objectsSpace = adjuster.getPreferredObjectsSpace();
    }
    SequenceModel model = getModel();
    if (model == null)
      return;

    synchronized (model) {
      Rectangle viewRange = getViewRange();

      // Turns the visible pixel range into an inclusive window of object columns and sequence
      // rows. With pitch 150, left margin 0 and OBJECT_WIDTH 100, a view at x 400 and width 600
      // gives columns (400 - 100) / 150 = 2 through 1000 / 150 - 1 = 5. The row start takes one
      // row off as slack above the view.
      int xStartIndex = ((int) viewRange.getX()
          - SequenceDiagramsAdjuster.MARGIN.left - SequenceDiagramsAdjuster.OBJECT_WIDTH)
          / (SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace);
      int xEndIndex = ((int) viewRange.getX() + (int) viewRange.getWidth() - SequenceDiagramsAdjuster.MARGIN.left)
          / (SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace) - 1;
      int yStartIndex = (int) viewRange.getY()
          / SequenceDiagramsAdjuster.SEQUENCE_SPACE - 1;
      // The row window spans as many rows as fit in the visible height, counted from the start
      // row.
      int yEndIndex = (int) viewRange.getHeight()
          / SequenceDiagramsAdjuster.SEQUENCE_SPACE + yStartIndex;
      if (xStartIndex < 0)
        xStartIndex = 0;
      // Clamping to the list sizes means an empty object or sequence list gives an end index of
      // -1, so the draw loops do nothing.
      if (xEndIndex > model.getObjectList().size() - 1)
        xEndIndex = model.getObjectList().size() - 1;
      if (yStartIndex < 0)
        yStartIndex = 0;
      if (yEndIndex > model.getSequenceList().size() - 1)
        yEndIndex = model.getSequenceList().size() - 1;

      // Drawing order gives the layering: block fills first, then loop frames, lifelines and
      // activation boxes, and arrows last on top.
      drawBlock(g, xStartIndex, xEndIndex, yStartIndex, yEndIndex);
      drawLoop(g, xStartIndex, xEndIndex, yStartIndex, yEndIndex);
      drawObjectLine(g, xStartIndex, xEndIndex, yStartIndex, yEndIndex);
      drawSequence(g, xStartIndex, xEndIndex, yStartIndex, yEndIndex);
    }
  }

  /*************************************************************************
   * オブジェクトIDを頂点に持つ線を図面に描く
   * @param xStartにはDiagram左端のオブジェクト番号(ex : A = 0 , B = 1)
   *************************************************************************/
  private void drawObjectLine(Graphics g, int xStart, int xEnd, int yStart,
      int yEnd) {

    // Extends the row window by two so lifelines run past a partly visible bottom row.
    yEnd += 2;

    // Starts one pitch left of column xStart because the loop adds a pitch before drawing, so list
    // entry i is drawn at MARGIN.left + (i + 1) * pitch.
    int leftX = SequenceDiagramsAdjuster.MARGIN.left + xStart
        * (SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace);

    for (int i = xStart; i <= xEnd; i++) {
      SequenceObject object = getModel().getObject(i);
      leftX += SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace;

      // Before madeIndex the lifeline is dotted (5 on, 10 off); from madeIndex to lastUsedIndex it
      // is solid. Each part is clipped to the row window.
      int madeIndex = object.getMadeIndex();
      int lastUsedIndex = object.getLastUsedIndex();

      // 線を描く
      if (yStart < madeIndex) {
        if (yEnd < madeIndex) {
          drawDottedLine(g, leftX + SequenceDiagramsAdjuster.OBJECT_WIDTH / 2,
              SequenceDiagramsAdjuster.SEQUENCE_SPACE * yStart, leftX + SequenceDiagramsAdjuster.OBJECT_WIDTH / 2,
              SequenceDiagramsAdjuster.SEQUENCE_SPACE * yEnd, 5, 10);
        } else {
          drawDottedLine(g, leftX + SequenceDiagramsAdjuster.OBJECT_WIDTH / 2,
              SequenceDiagramsAdjuster.SEQUENCE_SPACE * yStart, leftX + SequenceDiagramsAdjuster.OBJECT_WIDTH / 2,
              SequenceDiagramsAdjuster.SEQUENCE_SPACE * madeIndex, 5, 10);
        }
      }
      // The four cases draw from the larger of yStart and madeIndex down to the smaller of yEnd
      // and lastUsedIndex. For example, with made 3, last used 10 and window 0..6, the solid line
      // runs from row 3 to row 6.
      if (yStart < lastUsedIndex && yEnd > madeIndex) {
        if (yStart < madeIndex && yEnd < lastUsedIndex) {
          g.drawLine(leftX + SequenceDiagramsAdjuster.OBJECT_WIDTH / 2,
              SequenceDiagramsAdjuster.SEQUENCE_SPACE * madeIndex, leftX
                  + SequenceDiagramsAdjuster.OBJECT_WIDTH / 2,
              SequenceDiagramsAdjuster.SEQUENCE_SPACE * yEnd);
        } else if (yStart < madeIndex && yEnd >= lastUsedIndex) {
          g.drawLine(leftX + SequenceDiagramsAdjuster.OBJECT_WIDTH / 2,
              SequenceDiagramsAdjuster.SEQUENCE_SPACE * madeIndex, leftX
                  + SequenceDiagramsAdjuster.OBJECT_WIDTH / 2,
              SequenceDiagramsAdjuster.SEQUENCE_SPACE * lastUsedIndex);
        } else if (yStart >= madeIndex && yEnd < lastUsedIndex) {
          g.drawLine(leftX + SequenceDiagramsAdjuster.OBJECT_WIDTH / 2,
              SequenceDiagramsAdjuster.SEQUENCE_SPACE * yStart, leftX
                  + SequenceDiagramsAdjuster.OBJECT_WIDTH / 2,
              SequenceDiagramsAdjuster.SEQUENCE_SPACE * yEnd);
        } else {
          g.drawLine(leftX + SequenceDiagramsAdjuster.OBJECT_WIDTH / 2,
              SequenceDiagramsAdjuster.SEQUENCE_SPACE * yStart, leftX
                  + SequenceDiagramsAdjuster.OBJECT_WIDTH / 2,
              SequenceDiagramsAdjuster.SEQUENCE_SPACE * lastUsedIndex);
        }
      }

      // Call口を描く
      {
        int x = leftX + SequenceDiagramsAdjuster.OBJECT_WIDTH / 2; // floor
        // Draws each activation box that overlaps the row window. Its x moves right by level *
        // CALLED_SIZE so nested activations stack side by side. Its height covers start to end
        // inclusive, so start 4 and end 6 give a box three rows tall starting at 4 *
        // SEQUENCE_SPACE.
        for (int j = object.getCalledNum() - 1; j >= 0; j--) {
          Called called = object.getCalled(j);
          if (called.getStart() <= yEnd && called.getEnd() >= yStart) {
            int rectX = x + SequenceDiagramsAdjuster.CALLED_SIZE
                * called.getLevel();
            int rectY = called.getStart()
                * SequenceDiagramsAdjuster.SEQUENCE_SPACE;
            int rectWidth = SequenceDiagramsAdjuster.CALLED_SIZE;
            int rectHeight = (called.getEnd() - called.getStart() + 1)
                * SequenceDiagramsAdjuster.SEQUENCE_SPACE;

            // 選択状態ならば着色する
            {
              Color backupColor = g.getColor();
              // A selected box is drawn blue; a box whose call node is behind is filled, otherwise
              // outlined. The colour is restored only when it was changed.
              if (calledIsSelected(called)) {
                g.setColor(Color.BLUE);
              }
              // 振る舞いコールだったら塗りつぶす
              if (called.getCallSequence().getNode().isBehind()) {
                g.fillRect(rectX, rectY, rectWidth, rectHeight);
              } else {
                g.drawRect(rectX, rectY, rectWidth, rectHeight);
              }
              if (calledIsSelected(called)) {
                g.setColor(backupColor);
              }
            }
            // Registers the box as a CALLED priority hit area.
            SelectableElement sElement = new SelectableElement(new Rectangle(
                rectX, rectY, rectWidth,
                rectHeight), called, SelectableElement.CALLED);
            // Registered after drawing, so the click area matches the box exactly.
            addSelectableElement(sElement);
          }
        }
      }
    }
  }

  // ブロックを描く
  private void drawBlock(final Graphics g, final int xStart, final int xEnd,
      final int yStart, final int yEnd) {
    // Walks blocks from the last index down, so lower-index blocks are painted over higher-index
    // ones where they overlap.
    for (int i = getModel().getBlockNum() - 1; i >= 0; i--) {
      SequenceBlock block = getModel().getBlock(i);

      int start = block.getStartIndex();
      int end = block.getEndIndex();

      // Skips blocks with no row inside the visible window before doing the column-span work.
      if ((end >= yStart && start <= yEnd)) {
        /* 描く範囲を求める */
        int xMin = 0; // x0
        int xMax = 0; // x1
        {
          // Finds the horizontal span from the block's sequences. The first sequence sets the
          // starting bounds, NULL sequences are skipped, and the last sequence is left out. A
          // BLOCK sequence counts only up to its start index plus one. A block with no sequences
          // covers only its parent object column.
          if (block.getSequenceList().size() > 0) {
            Iterator sequenceIt = block.getSequenceList().iterator();
            // 大小比較のため先頭のシーケンスで初期化
            if (sequenceIt.hasNext()) {
              Sequence sequence = (Sequence) sequenceIt.next();
              xMax = sequence.getEndIndex();
              xMin = sequence.getStartIndex();
            }

            while (sequenceIt.hasNext()) {
              Sequence sequence = (Sequence) sequenceIt.next();
              if (sequence.getType() == Sequence.NULL) {
                continue;
              }

              // 最後のシーケンスは範囲に含めない
              if (!sequenceIt.hasNext()) {
                continue;
              }

              int tmpEnd = sequence.getEndIndex();
              if (sequence.getType() == Sequence.BLOCK) {
                tmpEnd = sequence.getStartIndex() + 1;
              }
              int tmpStart = sequence.getStartIndex();
              // Swapping keeps tmpStart no greater than tmpEnd for sequences that point leftward,
              // so the min and max updates below stay correct.
              if (tmpEnd < tmpStart) {
                int tmp = tmpEnd;
                tmpEnd = tmpStart;
                tmpStart = tmp;
              }
              if (tmpStart < xMin) {
                xMin = tmpStart;
              }
              if (tmpEnd > xMax) {
                xMax = tmpEnd;
              }
            }
          } else {
            xMin = block.getParentObjectIndex();
            xMax = block.getParentObjectIndex();
          }
        }
        // Skips the block when its column span lies entirely outside the visible columns.
        if (xMin > xEnd || xMax < xStart) {
          continue;
        }

        /* 描画 */
        {
          // rate is depth / maxDepth / 2. Each side is inset by objectsSpace * rate, so deeper
          // blocks sit inside shallower ones. For example, depth 1 of max 2 gives rate 0.25, so
          // with objectsSpace 40 each side moves in by 10 and the width shrinks by 20.
          float rate = (float) block.getblockDepth()
              / getModel().getMaxBlockDepth() / 2;
          int x = SequenceDiagramsAdjuster.MARGIN.left + xMin
              * (SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace)
              + (int) (objectsSpace * rate);
          // The box starts half a row below its start row and is end - start + 1 rows tall. Its
          // width covers columns xMin..xMax minus one trailing object gap.
          int y = (int) ((start + 0.5) * SequenceDiagramsAdjuster.SEQUENCE_SPACE);
          int width = (xMax - xMin + 1)
              * (SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace)
              - objectsSpace - (int) (objectsSpace * rate * 2);
          int height = (end - start + 1)
              * SequenceDiagramsAdjuster.SEQUENCE_SPACE;

          Color backupColor = g.getColor();

          // 色付を行う
          if (getModel().getSelectionModel().getSeletectedBlock()
              .contains(block)) {
            g.setColor(selectionColor);
            g.fillRect(x, y, width, height);
          } else {
            g.setColor(new Color(255, 255, 230));
            g.fillRect(x, y, width, height);
          }

          g.setColor(Color.BLACK);
          g.drawRect(x, y, width, height);
          g.setColor(backupColor);

          // The whole block rectangle becomes a BLOCK hit area, so clicks inside it that miss
          // every other shape select the block.
          SelectableElement element = new SelectableElement(new Rectangle(x, y, width, height), block,
              SelectableElement.BLOCK);
          ((Collection)selectablePriorityList.get(element.getPriority())).add(element);

          /* 条件名を加えるかどうか，条件パターンを入れる */
          if (block.getSequenceList().size() > 0) {
            // The tag box sits at the top-right corner and shrinks to half the block width when
            // the block is narrower than twice BLOCK_TAG_WIDTH. For example, width 150 with
            // BLOCK_TAG_WIDTH 100 gives a 75-pixel tag.
            int tagWidth;
            if (width / 2 < BLOCK_TAG_WIDTH) {
              tagWidth = (int) (width * 0.5);
            } else {
              tagWidth = BLOCK_TAG_WIDTH;
            }
            int tagHeight = g.getFontMetrics().getHeight();
            g.drawRect(x + width - tagWidth, y, tagWidth,
                tagHeight);
            g.drawString(block.getTag(), x + width - tagWidth + 5,
                y + tagHeight - 2);
          } else {
            // A block with no sequences shows its tag centred in the box instead; the + 3 nudges
            // the baseline down toward the middle.
            final String blockName = block.getTag();
            g.drawString(
                blockName,
                x
                    + (width - g.getFontMetrics().stringWidth(blockName)) / 2,
                y + height / 2 + 3);
          }
        }
      }
    }
  }

  // シーケンスを描く
  private void drawSequence(Graphics g, int xStart, int xEnd, int yStart,
      int yEnd) {

    // y is advanced before each row is drawn, so row i is drawn at (i + 1) * SEQUENCE_SPACE.
    int y = SequenceDiagramsAdjuster.SEQUENCE_SPACE * yStart;
    int half = SequenceDiagramsAdjuster.OBJECT_WIDTH / 2; // floor

    // Arrowhead depth in pixels; its sign is flipped against the arrow direction in the coordinate
    // expressions below.
    int backStep = -5;
    int charHeight = g.getFontMetrics().getHeight();

    for (int i = yStart; i <= yEnd; i++) {
      Sequence sequence = getModel().getSequence(i);
      y += SequenceDiagramsAdjuster.SEQUENCE_SPACE;

      // 線を描く
      // 線を描く順位を細め管理
      if (sequence.getType() == Sequence.CALL) {
        boolean isSelected = sequenceIsSelected(i);
        Color backupColor = g.getColor();

        // 選択状態ならば着色する
        if (isSelected) {
          g.setColor(Color.BLUE);
        }

        StringBuffer buffer = new StringBuffer();
        // Builds a label such as "3: foo(x,y)". The trailing comma is removed only when at least
        // one argument was appended, and null arguments give "()".
        buffer.append(sequence.getNode().getCallIndex() + ": "
            + sequence.getNode().getMethodName() + "(");

        String[] args = sequence.getNode().getArgs();
        if (args != null) {
          int j;
          for (j = 0; j < args.length; j++) {
            buffer.append(args[j] + ",");
          }
          if (j > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
          }
        }
        buffer.append(")");
        if (sequence.isBranch()) {
          buffer.insert(0, BRANCH_MARK);
        }
        String text = buffer.toString();
        int textWidth = g.getFontMetrics().stringWidth(text);

        // Start and end are compared as object references: different objects give a straight
        // arrow, while the same object gives the self-call loop in the else branch.
        if (sequence.getStart() != sequence.getEnd()) {
          // Column centre for a start or end index: MARGIN.left + index * pitch + OBJECT_WIDTH /
          // 2.
          int x1 = SequenceDiagramsAdjuster.MARGIN.left
              + sequence.getStartIndex()
              * (SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace) + half;
          int x2 = SequenceDiagramsAdjuster.MARGIN.left
              + sequence.getEndIndex()
              * (SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace) + half;
          {
            // For a leftward arrow, the tail moves right by startLevel boxes and the head by
            // endLevel + 1 boxes, so the head meets the right edge of the target activation box.
            // The label goes to the right of the head.
            if (x1 > x2) {
              x1 += sequence.getStartLevel()
                  * SequenceDiagramsAdjuster.CALLED_SIZE;
              x2 += (sequence.getEndLevel() + 1)
                  * SequenceDiagramsAdjuster.CALLED_SIZE;
              g.drawLine(x1, y, x2, y);
              // With backStep at -5, the two back corners sit 5 pixels right of x2, making a
              // left-pointing triangle; only the first three points are used.
              g.fillPolygon(new int[] { x2, x2 - backStep, x2 - backStep, x2 },
                  new int[] { y, y + 5, y - 5, y }, 3);
              g.drawString(text, x2 + 10, y - 5);

              // A leftward arrow's area starts at its head, so its width stays positive.
              SelectableElement lineElement = new SelectableElement(new Rectangle(x2, y - 5, x1 - x2, 10),
                  sequence, 1);
              ((Collection)selectablePriorityList.get(lineElement.getPriority())).add(lineElement);
              SelectableElement sElement = new SelectableElement(new Rectangle(x2 + 10,
                  y - 5 - charHeight, textWidth, charHeight), sequence,
                  SelectableElement.SEQUENCE_STRING);
              ((Collection)selectablePriorityList.get(sElement.getPriority())).add(sElement);
            } else {
              // For a rightward arrow, the head lands on the left edge of the target box at
              // endLevel, and the label is right-aligned 10 pixels before the head.
              x1 += sequence.getStartLevel()
                  * SequenceDiagramsAdjuster.CALLED_SIZE;
              x2 += sequence.getEndLevel()
                  * SequenceDiagramsAdjuster.CALLED_SIZE;
              g.drawLine(x1, y, x2, y);
              g.fillPolygon(new int[] { x2, x2 + backStep, x2 + backStep, x2 },
                  new int[] { y, y + 5, y - 5, y }, 3);
              g.drawString(text, x2 - 10 - g.getFontMetrics().stringWidth(text),
                  y - 5);

              SelectableElement lineElement = new SelectableElement(new Rectangle(x1, y - 5, x2 - x1, 10),
                  sequence, 1);
              ((Collection)selectablePriorityList.get(lineElement.getPriority())).add(lineElement);
              SelectableElement sElement = new SelectableElement(new Rectangle(x2 - 10 - textWidth,
                  y - 5 - charHeight, textWidth, charHeight), sequence,
                  SelectableElement.SEQUENCE_STRING);
              ((Collection)selectablePriorityList.get(sElement.getPriority())).add(sElement);
            }

            // 分岐先である場合表示
            if (sequence.isBranch()) {
              // A branch draws a bracket from this arrow's tail down to its pair's row: out 30
              // pixels over the first third, straight down the middle third, back in over the last
              // third. For example, rows 6 to 9 with SEQUENCE_SPACE 30 give a span of 90 and
              // thirds of 30.
              int pareIndex = sequence.getPareSequence().getIndex();
              int branchSpace = (pareIndex - i)
                  * SequenceDiagramsAdjuster.SEQUENCE_SPACE;
              int threeDivisionSpace = branchSpace / 3;
              int rightSpace = 30;
              g.drawLine(x1, y, x1 + rightSpace, y + threeDivisionSpace);
              g.drawLine(x1 + rightSpace, y + threeDivisionSpace, x1
                  + rightSpace, y + threeDivisionSpace * 2);
              g.drawLine(x1 + rightSpace, y + threeDivisionSpace * 2, x1, y
                  + branchSpace);
              g.fillPolygon(new int[] { x1, x1 - backStep / 2, x1 - backStep,
                  x1 }, new int[] { y + branchSpace,
                  y + branchSpace - 5, y + branchSpace, y }, 3);
            }
          }
        } else { // 自己再帰
          // A self call is drawn as a small rectangular loop: out three box widths at a third of a
          // row above y, down to y + 5, back to one box width, with a two-stroke head.
          int x = SequenceDiagramsAdjuster.MARGIN.left
              + sequence.getStartIndex()
              * (SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace) + half;

          x += sequence.getStartLevel() * SequenceDiagramsAdjuster.CALLED_SIZE;

          // to right
          g.drawLine(x, y - SequenceDiagramsAdjuster.SEQUENCE_SPACE / 3, x + 3
              * SequenceDiagramsAdjuster.CALLED_SIZE, y
              - SequenceDiagramsAdjuster.SEQUENCE_SPACE / 3);

          // return
          g.drawLine(x + 3 * SequenceDiagramsAdjuster.CALLED_SIZE, y
              - SequenceDiagramsAdjuster.SEQUENCE_SPACE / 3, x + 3
              * SequenceDiagramsAdjuster.CALLED_SIZE, y + 5);
          g.drawLine(x + 3 * SequenceDiagramsAdjuster.CALLED_SIZE, y + 5, x
              + SequenceDiagramsAdjuster.CALLED_SIZE, y + 5);
          g.drawLine(x + SequenceDiagramsAdjuster.CALLED_SIZE - backStep,
              y + 5 + 5, x + SequenceDiagramsAdjuster.CALLED_SIZE, y + 5);
          g.drawLine(x + SequenceDiagramsAdjuster.CALLED_SIZE - backStep,
              y - 5 + 5, x + SequenceDiagramsAdjuster.CALLED_SIZE, y + 5);

          g.drawString(text, x + 10, y - SequenceDiagramsAdjuster.SEQUENCE_SPACE / 3
              - 5);

          // The hit area covers the loop from its top edge down to y + 5.
          SelectableElement lineElement = new SelectableElement(new Rectangle(x,
              y - SequenceDiagramsAdjuster.SEQUENCE_SPACE / 3,
              3 * SequenceDiagramsAdjuster.CALLED_SIZE,
              SequenceDiagramsAdjuster.SEQUENCE_SPACE / 3 + 5), sequence,
              1);

          ((Collection)selectablePriorityList.get(lineElement.getPriority())).add(lineElement);

          SelectableElement sElement = new SelectableElement(new Rectangle(x + 10,
              y - SequenceDiagramsAdjuster.SEQUENCE_SPACE / 3 - 5 - charHeight,
              textWidth, charHeight), sequence,
              SelectableElement.SEQUENCE_STRING);

          ((Collection)selectablePriorityList.get(sElement.getPriority())).add(sElement);

        }
        // Restores the colour only when selection changed it, the same rule the activation boxes
        // follow.
        if (isSelected) {
          g.setColor(backupColor);
        }
      } else if (sequence.getType() == Sequence.RETURN) {
        // A return is highlighted when its paired call row is selected. A return between the same
        // object draws nothing, and returns register no hit areas.
        boolean isSelectedPare = sequenceIsSelected(sequence.getPareSequence()
            .getIndex());

        if (sequence.getStart() != sequence.getEnd()) {
          Color backupColor = g.getColor();
          if (isSelectedPare) {
            g.setColor(Color.BLUE);
          }
          int x1 = SequenceDiagramsAdjuster.MARGIN.left
              + sequence.getStartIndex()
              * (SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace) + half;
          int x2 = SequenceDiagramsAdjuster.MARGIN.left
              + sequence.getEndIndex()
              * (SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace) + half;
          {
            if (x1 > x2) {
              // For a leftward return, the tail is placed one box level lower than for calls,
              // starting from the caller's activation edge. The dotted line and two-stroke head
              // point toward x2, and the label is the return type.
              x1 += (sequence.getStartLevel() - 1)
                  * SequenceDiagramsAdjuster.CALLED_SIZE;
              x2 += sequence.getEndLevel() * SequenceDiagramsAdjuster.CALLED_SIZE;
              drawDottedLine(g, x1, y, x2, y);
              g.drawLine(x2 - backStep, y + 5, x2, y);
              g.drawLine(x2 - backStep, y - 5, x2, y);
              g.drawString(sequence.getNode().getReturnType(), x2 + 10, y - 5);

            } else {
              x1 += sequence.getStartLevel()
                  * SequenceDiagramsAdjuster.CALLED_SIZE;
              x2 += sequence.getEndLevel() * SequenceDiagramsAdjuster.CALLED_SIZE;
              drawDottedLine(g, x1, y, x2, y);
              g.drawLine(x2 + backStep, y + 5, x2, y);
              g.drawLine(x2 + backStep, y - 5, x2, y);

              g.drawString(sequence.getNode().getReturnType(), x2 - 10
                  - g.getFontMetrics().stringWidth(sequence.getNode().getReturnType()),
                  y - 5);

            }
          }
          if (isSelectedPare) {
            g.setColor(backupColor);
          }
        }
      } else if (sequence.getType() == Sequence.BLOCK) {
        // A BLOCK sequence draws a short arrow a quarter pitch long into a box half a pitch wide
        // and 1.2 rows tall, starting a tenth of a row above the line. The method name is centred
        // on that box.
        int x = SequenceDiagramsAdjuster.MARGIN.left
            + sequence.getStartIndex()
            * (SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace) + half
            + sequence.getStartLevel() * SequenceDiagramsAdjuster.CALLED_SIZE;
        int interval = SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace;

        g.drawLine(x, y, x + interval / 4, y);
        g.fillPolygon(new int[] { x + interval / 4,
            x + interval / 4 + backStep, x + interval / 4 + backStep, x },
            new int[] { y, y + 5, y - 5, y }, 3);
        g.drawRect(x + interval / 4,
            y - SequenceDiagramsAdjuster.SEQUENCE_SPACE / 10, interval / 2,
            (int) (SequenceDiagramsAdjuster.SEQUENCE_SPACE * 1.2));

        // 名前を書く
        {
          String text = sequence.getNode().getMethodName();
          final int stringWidth = g.getFontMetrics().stringWidth(text);
          g.drawString(text, x + interval / 4 + interval / 4 - stringWidth / 2,
              y + SequenceDiagramsAdjuster.SEQUENCE_SPACE / 2 + g.getFontMetrics().getHeight() / 2);
        }
      } else if (sequence.getType() == Sequence.RETURN_BLOCK) {
        // RETURN_BLOCK uses endLevel for its x and draws a quarter-pitch line plus two strokes
        // forming a head that points back at x.
        int interval = SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace;
        int x = SequenceDiagramsAdjuster.MARGIN.left
            + sequence.getStartIndex()
            * (SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace)
            + half
            + sequence.getEndLevel() * SequenceDiagramsAdjuster.CALLED_SIZE;

        g.drawLine(x, y, x + interval / 4, y);
        g.drawLine(x, y, x - backStep, y + backStep);
        g.drawLine(x, y, x - backStep, y - backStep);
      }
    }
  }

  // Default pattern: dashes 5 pixels long separated by 10-pixel gaps.
  private void drawDottedLine(Graphics g, int x1, int y1, int x2, int y2) {
    final int defaultLength = 5;
    final int defaultSpace = 10;
    drawDottedLine(g, x1, y1, x2, y2, defaultLength, defaultSpace);
  }

  // Splits the dash and gap lengths into x and y steps along the slope; dividing by sqrt(1 +
  // rate^2) keeps each dash about length pixels along the line. A horizontal line has rate 0,
  // giving a 5-pixel dash every 15 pixels. The final dash may run past the end point.
  private void drawDottedLine(Graphics g, int x1, int y1, int x2, int y2,
      int length, int space) {
    int moveX = 0;
    int moveY = 0;

    int lengthX = Math.abs(x2 - x1);
    int lengthY = Math.abs(y2 - y1);
    int drawXStep;
    int drawYStep;
    int spaceXStep;
    int spaceYStep;
    // A vertical line has no finite slope, so it is handled in the else branch with pure y steps.
    if (lengthX != 0) {
      double rate = (double) lengthY / (double) lengthX;
      drawXStep = (int) (length / Math.sqrt(1 + rate * rate));
      drawYStep = (int) (rate * drawXStep);
      spaceXStep = (int) (space / Math.sqrt(1 + rate * rate));
      spaceYStep = (int) (rate * spaceXStep);
    } else {
      // xが一直線であるため
      drawXStep = 0;
      drawYStep = length;
      spaceXStep = 0;
      spaceYStep = space;
    }

    // 戻る方向に点線を引くかどうか
    if (x2 < x1) {
      drawXStep = -drawXStep;
      spaceXStep = -spaceXStep;
    }
    if (y2 < y1) {
      drawYStep = -drawYStep;
      spaceYStep = -spaceYStep;
    }

    int positionX = x1;
    int positionY = y1;

    // Keeps drawing while either axis has not covered its span, advancing by one dash plus one gap
    // each time.
    for (; moveX < lengthX || moveY < lengthY; moveX += Math.abs(drawXStep
        + spaceXStep), moveY += Math.abs(drawYStep + spaceYStep)) {
      g.drawLine(positionX, positionY, positionX + drawXStep, positionY
          + drawYStep);
      positionX += (drawXStep + spaceXStep);
      positionY += (drawYStep + spaceYStep);
    }

  }

  // ループを描く
  private void drawLoop(Graphics g, int xStart, int xEnd, int yStart, int yEnd) {
    // The frame extends half a row minus 5 pixels above its first row and below its last.
    int gap = SequenceDiagramsAdjuster.SEQUENCE_SPACE / 2 - 5;
    int fontHeight = g.getFontMetrics().getHeight();
    int maxLoopDepth = getModel().getMaxLoopDepth();

    // Walks loops from the last index down, like drawBlock, so lower-index loops are drawn last.
    for (int i = getModel().getLoopNum() - 1; i >= 0; i--) {
      SequenceLoop loop = getModel().getLoop(i);

      if ((loop.getStart() <= yEnd && loop.getEnd() >= yStart)) {
        // x座標は親オブジェクトに依拠する
        SequenceObject object = loop.getParentObject();
        int oIndex;

        // 親オブジェクトがnullである場合は先頭のオブジェクトの位置に描く
        if (object == null) {
          oIndex = 0;
        } else {
          oIndex = object.getIndex();
        }

        // A loop is drawn only when its parent column is inside the visible column window.
        if (oIndex < xStart || oIndex > xEnd) {
          continue;
        }

        // x1 starts half a gap left of the parent column and x2 is the column centre. Depth moves
        // x1 right by depth / (max + 1) of that span, multiplied before dividing. For example, x1
        // 100, x2 200, depth 1 and max 1 give 150.
        int x1 = SequenceDiagramsAdjuster.MARGIN.left
            + oIndex
            * (SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace)
            - objectsSpace / 2;

        int x2 = SequenceDiagramsAdjuster.MARGIN.left
            + oIndex
            * (SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace)
            + SequenceDiagramsAdjuster.OBJECT_WIDTH / 2;

        x1 += loop.getDepth() * (x2 - x1) / (maxLoopDepth + 1);

        // Rows map to (index + 1) * SEQUENCE_SPACE, the same y that drawSequence uses for arrows.
        int y1 = (loop.getStart() + 1)
            * SequenceDiagramsAdjuster.SEQUENCE_SPACE;
        int y2 = (loop.getEnd() + 1) * SequenceDiagramsAdjuster.SEQUENCE_SPACE;

        LoopNode loopNode = loop.getNode();

        Color backupColor = g.getColor();

        // 選択状態ならまず着色する
        if (getModel().getSelectionModel().getSelectedLoops().contains(loop)) {
          g.setColor(selectionColor);
          g.fillRect(x1, y1 - gap, x2 - x1, y2 - y1 + gap * 2);
        }

        // MissingやDifferenceの場合は色分けを行う
        {
          // Loop kinds get black, blue or red outlines; any other node type keeps the current
          // colour.
          if (loopNode instanceof SimpleLoopNode) {
            g.setColor(Color.BLACK);
          } else if (loopNode instanceof ObjectDifferenceLoopNode) {
            g.setColor(Color.BLUE);
          } else if (loopNode instanceof MethodMissingLoopNode) {
            g.setColor(Color.RED);
          }
        }

        // Only top, left and bottom sides are drawn, leaving the frame open to the right.
        g.drawLine(x1, y1 - gap, x2, y1 - gap);
        g.drawLine(x1, y1 - gap, x1, y2 + gap);
        g.drawLine(x1, y2 + gap, x2, y2 + gap);

        // 繰り返し番号を書く
        int stringX = x1 + 5;
        // Centres the label's baseline between the frame's top and bottom rows.
        int stringY = (y2 + y1 + fontHeight) / 2;

        // 畳んでいる時とそうでない時の場合わけをする
        if (!loopNode.isFold()) {
          g.drawString("1", stringX, stringY);
        } else {
          if (loopNode.getLoopNums().size() > 1) {
            g.drawString(
                loopNode.getLoopNum(0) + "-"
                    + loopNode.getLoopNum(loopNode.getLoopNums().size() - 1), stringX, stringY);
          } else {
            g.drawString(String.valueOf(loopNode.getLoopNum(0)), stringX, stringY);
          }
        }

        // The whole frame area, including the gap margins, becomes the LOOP hit area.
        SelectableElement element = new SelectableElement(new Rectangle(x1, y1 - gap,
            x2 - x1, y2 - y1 + gap * 2),
            loop, SelectableElement.LOOP);
        ((Collection)selectablePriorityList.get(element.getPriority())).add(element);

        g.setColor(backupColor);
      }
    }
  }



  /************************************************************************************
   * 渡された番号のシーケンスが選択されているかを判断する
   ***********************************************************************************/
  private boolean sequenceIsSelected(int index) {

    // selectedSequenceをチェックし，範囲が被っていたら色をつける
    {
      // A row counts as selected when it lies in a selected call's span (from its index to its
      // pair's index, so a call at 5 with its return at 9 lights rows 5 to 9), inside a selected
      // Called's range, touches a selected object, or lies inside a selected loop.
      Set selectedIndexes = getModel().getSelectionModel()
          .getSelectedSequenceIndex();
      for (Iterator indexIt = selectedIndexes.iterator(); indexIt.hasNext();) {
        int selectedIndex = ((Integer) indexIt.next()).intValue();
        int pareIndex = getModel().getSequence(selectedIndex).getPareSequence()
            .getIndex();
        if (index >= selectedIndex && index <= pareIndex) {
          return true;
        }
      }
    }

    // 選択されたCalledを含んでいたら色をつける
    {
      Set calles = getModel().getSelectionModel().getSelectedCalled();
      for (Iterator calledIt = calles.iterator(); calledIt.hasNext();) {

        Called called = (Called) calledIt.next();
        if (called.getStart() <= index && called.getEnd() >= index) {
          return true;
        }
      }
    }

    // オブジェクトと結づいているかをチェックする
    {
      Set objects = getModel().getSelectionModel().getSelectedObjectIndex();

      for (Iterator objectIt = objects.iterator(); objectIt.hasNext();) {
        SequenceObject object = getModel().getObject(
            ((Integer) objectIt.next()).intValue());

        Sequence sequence = getModel().getSequence(index);
        // Endpoints are matched by reference against the selected SequenceObject.
        if (sequence.getStart() == object || sequence.getEnd() == object) {
          return true;
        }

      }

    }

    // ループと結づいているかをチェックする
    {
      Set loops = getModel().getSelectionModel().getSelectedLoops();

      for (Iterator loopIt = loops.iterator(); loopIt.hasNext();) {
        final SequenceLoop loop = (SequenceLoop) loopIt.next();
        if (loop.getStart() <= index && loop.getEnd() >= index) {
          return true;
        }
      }

    }

    return false;
  }

  /***********************************************************************************
   * 渡されたCallがSequenceDiagramのその場所に点灯されているかを判断する
   *
   * @param called
   * @return 選択されたかどうか
   **********************************************************************************/
  private boolean calledIsSelected(Called called) {

    // Callされていたら点灯させる
    if (getModel().getSelectionModel().getSelectedCalled().contains(called)) {
      // A directly selected Called is lit first; the broader checks follow only when that fails.
      return true;
    }

    // オブジェクトと結づいているかをチェックする
    if (getModel().getSelectionModel().getSelectedObjectIndex()
        .contains(new Integer(called.getObject().getIndex() - 1))) {
      // The selected-object set is matched against the box's object getIndex() minus one.
      return true;
    }

    // シーケンスと結づいているかをチェックする
    if (sequenceIsSelected(called.getCallSequence().getIndex())) {
      // A box is also lit whenever the row of the call that opened it is selected.
      return true;
    }
    return false;

  }

  // Walks up the parent chain to the first JScrollPane and caches its bars; without one, the whole
  // canvas counts as visible.
  protected Rectangle getViewRange() {
    if (verticalBar == null) {
      Component comp = this;
      while ((comp = comp.getParent()) != null
          && !(comp instanceof JScrollPane))
        ;
      if (comp != null) {
        verticalBar = ((JScrollPane) comp).getVerticalScrollBar();
        horizontalBar = ((JScrollPane) comp).getHorizontalScrollBar();
      }
    }
    Dimension size = getSize();
    if (verticalBar == null) {
      return new Rectangle(0, 0, (int) size.getWidth(), (int) size.getHeight());
    }
    BoundedRangeModel model = horizontalBar.getModel();
    // Maps each scroll model's value and extent onto the canvas size by proportion. For example,
    // width 2000, value 500, extent 250 and maximum 1000 give x 1000 and width 500.
    int x = (int) (size.width * ((double) model.getValue() / model
        .getMaximum()));
    int width = (int) (size.width * ((double) model.getExtent() / model
        .getMaximum()));
    model = verticalBar.getModel();
    int y = (int) (size.height * ((double) model.getValue() / model
        .getMaximum()));
    int height = (int) (size.height * ((double) model.getExtent() / model
        .getMaximum()));
    return new Rectangle(x, y, width, height);
  }

  // Centres the view on the given object column and sequence row. An index outside the model keeps
  // that axis where it is, so -1 can be passed for either axis.
  public void scroll(int objectNum, int sequenceNum) {
    BoundedRangeModel verticalModel = verticalBar.getModel();
    BoundedRangeModel horizontalModel = horizontalBar.getModel();
    Dimension size = getSize();

    int scrollX;
    if (objectNum >= 0 && objectNum < getModel().getObjectNum()) {
      int pointX = SequenceDiagramsAdjuster.MARGIN.left
          + SequenceDiagramsAdjuster.OBJECT_WIDTH
          / 2
          + objectNum
          * (SequenceDiagramsAdjuster.OBJECT_WIDTH + objectsSpace);
      // Converts the target pixel to scroll units and subtracts half the extent to centre it. For
      // example, pointX 600, width 1200, maximum 1200 and extent 400 give 400.
      scrollX = (int) ((pointX / size.getWidth())
          * horizontalModel.getMaximum() - horizontalModel.getExtent() / 2);
    } else {
      scrollX = horizontalModel.getValue();
    }

    int scrollY;
    if (sequenceNum >= 0 && sequenceNum < getModel().getSequenceNum()) {
      int pointY = sequenceNum * SequenceDiagramsAdjuster.SEQUENCE_SPACE;
      scrollY = (int) ((pointY / size.getHeight())
          * verticalModel.getMaximum() - verticalModel.getExtent() / 2);
    } else {
      scrollY = verticalModel.getValue();
    }

    horizontalModel.setValue(scrollX);
    verticalModel.setValue(scrollY);
  }

  // resize already repaints; this is one more repaint request after the size update.
  public void dataChanged() {
    resize();
    repaint();
  }

  // Registers the canvas for both data and selection callbacks from this model, then sizes it; the
  // model is dereferenced at once, so it must not be null.
  protected void setModel(final SequenceModel model) {
    this.model = model;
    model.addDataChangeListener(this);
    model.getSelectionModel().addSelectionListener(this);
    resize();
  }

  // Selection never changes the size, so a repaint is enough.
  public void selectionChanged() {
    this.repaint();
  }

  // Files the element under its priority; paint empties every set first, so an element added
  // outside drawing lasts only until the next paint.
  public void addSelectableElement(final SelectableElement e) {
    ((Collection) selectablePriorityList.get(e.getPriority())).add(e);
  }
}
