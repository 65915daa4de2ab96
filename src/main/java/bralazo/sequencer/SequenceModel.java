/*
 * Builds the drawing model for one sequence chart from a whole call tree, a single node or a node
 * list. It rebuilds the model whenever dataChanged or selectionChanged arrives. renew first groups
 * call nodes into SequenceObjects through objectMap. It then walks the target depth-first with the
 * two makeSequenceModel overloads, filling temporary lists of objects, call and return sequences,
 * loops and blocks, and tracking maximum depths. reflectNewData swaps these into the live fields
 * under the object's lock, and only then are listeners told. During the walk each SequenceObject's
 * own call stack is pushed on a call and popped on the matching return, so calls and returns must
 * stay paired.
 */
package bralazo.sequencer;

import bralazo.library.DataChangeListener;
import bralazo.node.BlockNode;
import bralazo.node.CallNode;
import bralazo.node.CallTree;
import bralazo.node.LoopNode;
import bralazo.node.Node;
import bralazo.node.NodeList;
import bralazo.sequencefilter.IMethodFilter;
import bralazo.sequencefilter.IPreObjectFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

/**
 * 1つのロケーションのシーケンシャルチャート描画モデルを表すクラス。
 */
public class SequenceModel implements DataChangeListener {
  private static boolean allClassName = false;

  /**
   * Told after each rebuild and after sortObject renumbers the objects.
   */
  private List dataChangeListeners = new LinkedList();

  /** このモデルが表すコールツリー */
  private CallTree callTree;

  /** このモデルが表すNode */
  private Node targetNode;

  /** このモデルが表すNodeリスト */
  private NodeList targetNodeList;

  /**
   * Every renew clears this selection before rebuilding.
   */
  private SequenceSelectionModel selectionModel = new SequenceSelectionModel();

  /**
   * Passed to objectMap.makeObjectGroupes at the start of each renew, so these filters shape which
   * objects exist.
   */
  private List preObjectFilterList = new LinkedList();

  /**
   * Each call sequence is offered to these filters during the walk, and the largest code any of
   * them returns decides what happens to the call.
   */
  private List preMethodFilterList = new LinkedList();

  private List afterMethodFilterList = new LinkedList();

  private List afterObjectFilterList = new LinkedList();

  /** オブジェクトリスト */
  private List objectList;

  /** コールしたメソッド又は、コールに応答したreturnを並べたシーケンスリスト */
  private List sequenceList;

  /** ループリスト */
  private List loopList;

  /** ブロックリスト */
  private List blockList;

  /** オブジェクトリスト。renew用 */
  private List tmpObjectList;

  /** コールしたメソッド又は、コールに応答したreturnを並べたシーケンスリスト。renew用 */
  private List tmpSequenceList;

  /** ループリスト。renew用 */
  private List tmpLoopList;

  /** ブロックリスト。renew用 */
  private List tmpBlockList;

  /** 最大ループ深さ。renew用 */
  private int tmpMaxLoopDepth;

  /**
   * Largest SequenceObject call stack size seen at any call during the current rebuild.
   */
  private int tmpMaxCallStackLevel;

  /**
   * Deepest nesting of BlockNodes with children during the current rebuild, counted from 1.
   */
  private int tmpMaxBlockDepth;

  private final List sequenceIndexExchangeList = new ArrayList();

  private final List objectIndexExchangeList = new ArrayList();

  /** 最大ループ深さ */
  private int maxLoopDepth = 0;

  private int maxBlockDepth = 0;

  /**
   * Live copy of tmpMaxCallStackLevel, reported by getMaxCallDepth.
   */
  private int maxCallStackLevel = 0;

  /**
   * Cleared and regrouped at the start of every renew; the walk looks up each call's
   * SequenceObject here.
   */
  private ObjectMap objectMap = new ObjectMap();

  private Stack recursiveStack = new Stack();

  /**
   * Holds the callParent of each LoopNode being walked, innermost on top; loop depth is counted
   * from it.
   */
  private Stack loopStack = new Stack();

  /**
   * Counts sequences added to tmpSequenceList in this rebuild and is passed to each new Sequence,
   * so a sequence's number equals its position in that list.
   */
  private int sequenceCount = 0;

  /**
   * Registers with the call tree, so tree changes reach dataChanged, then builds the model at
   * once.
   */
  public SequenceModel(CallTree callTree) {
    this.callTree = callTree;
    callTree.addDataChangeListener(this);
    renew();
  }

  /**
   * Limits the chart to this node and its subtree; the call tree is taken from the node.
   */
  public SequenceModel(Node node) {
    this.targetNode = node;
    this.callTree = node.getCallTree();
    callTree.addDataChangeListener(this);
    renew();
  }

  /**
   * Limits the chart to the nodes of this list; the call tree is taken from the list.
   */
  public SequenceModel(NodeList nodeList) {
    this.targetNodeList = nodeList;
    callTree = nodeList.getCallTree();
    callTree.addDataChangeListener(this);
    renew();
  }

  public void renew() {
    // With nothing to draw, the previous lists are kept and listeners are not told; when called
    // from a constructor the lists stay null.
    if (targetNodeList == null && targetNode == null && callTree.getTopNodeList() == null)
      return;
    getSelectionModel().clearAllSelection();

    // Building into fresh tmp lists lets readers keep seeing the old model until reflectNewData
    // swaps it in.
    tmpLoopList = new ArrayList();
    tmpObjectList = new ArrayList();
    tmpSequenceList = new ArrayList();
    tmpBlockList = new ArrayList();
    tmpMaxLoopDepth = 0;
    tmpMaxBlockDepth = 0;
    tmpMaxCallStackLevel = 0;

    loopStack.clear();

    objectMap.clear();
    sequenceCount = 0;
    NodeList nodeList = null;
    Node node = null;
    // A node list target wins over a single node, which wins over the tree's top node list.
    if (targetNodeList != null)
      nodeList = targetNodeList;
    else if (targetNode != null)
      node = targetNode;
    else
      nodeList = callTree.getTopNodeList();

    // Objects must be grouped before the walk, because the walk looks each call up in objectMap.
    if (node != null) {
      objectMap.makeObjectGroupes(node, preObjectFilterList);
      makeSequenceModel(node, null, loopStack, 0);
    } else {
      objectMap.makeObjectGroupes(nodeList, preObjectFilterList);
      makeSequenceModel(nodeList, null, loopStack, 0);
    }
    // Swap first, then notify, so listeners read the new lists.
    reflectNewData();
    fireDataChange();
  }

  /**
   * 渡されたNodeListのModel作成をするためのメソッド。
   * 
   * @param nodeList
   * @param callParent
   * @param loopStack
   * @param blockDepth
   */

  private void makeSequenceModel(NodeList nodeList, SequenceObject callParent, Stack loopStack,
      int blockDepth) {
    // Every node is visited in order with the same caller, loop stack and block depth.
    Iterator itr = nodeList.nodeIterator();
    while (itr.hasNext()) {
      Node node = (Node) itr.next();
      makeSequenceModel(node, callParent, loopStack, blockDepth);
    }
  }

  /**
   * 渡されたNodeのModel作成をするためのメソッド。
   * 
   * @param node
   * @param callParent
   * @param loopStack
   * @param blockDepth
   */

  private void makeSequenceModel(Node node, SequenceObject callParent, Stack loopStack,
      int blockDepth) {

    // Recursive calls with no children get kinds BLOCK, RETURN_BLOCK and RETURN_BLOCK_EXCEPTION
    // instead of CALL, RETURN and RETURN_EXCEPTION. They are not pushed on or popped off the
    // object's call stack, so they add no Called entry.
    if (node instanceof CallNode) {
      CallNode call = (CallNode) node;
      // A call for which the object map returns no object is skipped together with its whole
      // subtree.
      SequenceObject callObject = objectMap.get(call);
      if (callObject == null)
        return;
      // コンストラクタが呼ばれた場合、クラス名を書き換える。
      if (call.isConstructor() && callObject.getMadeIndex() == 0) {
        callObject.renewClassName(call);
      }

      Sequence callSequence;
      if (call.isRecursive() && !call.hasChildren())
        callSequence = new Sequence(call, callParent, callObject, Sequence.BLOCK, sequenceCount);
      else
        callSequence = new Sequence(call, callParent, callObject, Sequence.CALL, sequenceCount);

      // call時点でイベントのフィルタリスト。
      int filterCode = IMethodFilter.NOT_FILTERING;
      // Filters run in list order and the largest code is kept; reaching FILTER_ALL ends the loop
      // early.
      for (Iterator i = preMethodFilterList.iterator(); i.hasNext();) {
        IMethodFilter filter = (IMethodFilter) i.next();
        int tmp = filter.filter(callSequence);
        if (tmp > filterCode)
          filterCode = tmp;
        if (filterCode == IMethodFilter.FILTER_ALL)
          break;
      }

      // FILTER_ONLY hides this call but walks its children under the same caller. Any code other
      // than FILTER_ONLY or NOT_FILTERING drops the call and its subtree without using a sequence
      // number.
      if (filterCode == IMethodFilter.FILTER_ONLY) {
        // 子ノード以下を抽出
        makeSequenceModel(node.getChildren(), callParent, loopStack, blockDepth);
      } else if (filterCode == IMethodFilter.NOT_FILTERING) {
        boolean isNewObject = false;

        // 新規オブジェクトだった時のみ出現インデックスを仮設定
        if (callObject.getIndex() <= 0) {
          callObject.setAppearanceIndex(tmpObjectList.size() + 1);
          isNewObject = true;
        }
        sequenceCount++;

        if (isNewObject)
          tmpObjectList.add(callObject);
        tmpSequenceList.add(callSequence);
        if (callParent != null)
          callParent.addCallSequence(callSequence);
        // The same test guards ret below, so the object's call stack gets exactly one push and one
        // pop per call.
        if (!call.isRecursive() || call.hasChildren())
          callObject.call(callSequence, tmpSequenceList.size());

        if (call.isBranch())
          callSequence.setBranch(true);

        // メソッドコール時の最大コールスタックレベル
        if (callObject.getLevel() > tmpMaxCallStackLevel)
          tmpMaxCallStackLevel = callObject.getLevel();

        // Records the creating position once, while madeIndex is still 0; tmpSequenceList.size()
        // here is one past the call's own index.
        if (!callObject.getIds().contains(new Integer(0)) && callObject.getMadeIndex() == 0)
          callObject.make(tmpSequenceList.size());

        int recursiveBlockDepth = 0;

        // Postfix ++ gives the block the current depth and the children one deeper; for example,
        // at depth 2 the block gets 2 and the children walk at 3.
        if (call.isRecursive() && call.hasChildren()) {
          recursiveBlockDepth = blockDepth++;
        }

        makeSequenceModel(node.getChildren(), callObject, loopStack, blockDepth);

        // The sequence count is now the index the return sequence is about to take, so
        // lastUsedIndex points at the return.
        callObject.used(sequenceCount);

        Sequence returnSequence = null;

        // An exception exit gives RETURN_EXCEPTION, a non-void call that ended gives RETURN, and
        // anything else gives a NULL kind. Every kept call therefore gets a partner, and each
        // partner consumes one sequence number.
        if (call.getExitMode() == CallNode.EXIT_EXCEPTION) {
          if (call.isRecursive() && !call.hasChildren())
            returnSequence = new Sequence(call, callObject, callParent, Sequence.RETURN_BLOCK_EXCEPTION,
                sequenceCount++);
          else
            returnSequence = new Sequence(call, callObject, callParent, Sequence.RETURN_EXCEPTION,
                sequenceCount++);
        } else if (!call.getReturnType().equals("void") && call.isEnded()) {
          if (call.isRecursive() && !call.hasChildren())
            returnSequence = new Sequence(call, callObject, callParent, Sequence.RETURN_BLOCK,
                sequenceCount++);
          else
            returnSequence = new Sequence(call, callObject, callParent, Sequence.RETURN, sequenceCount++);
        } else
          returnSequence = new Sequence(call, callObject, callParent, Sequence.NULL, sequenceCount++);

        tmpSequenceList.add(returnSequence);
        if (callParent != null)
          callParent.addCallSequence(returnSequence);

        // ret below reads the call through getPareSequence, so the pairing must happen before it.
        callSequence.setPareSequence(returnSequence);
        returnSequence.setPareSequence(callSequence);

        // The return sequence was just added, so size() - 1 is its index.
        if (!call.isRecursive() || call.hasChildren())
          callObject.ret(returnSequence, tmpSequenceList.size() - 1);

        if (call.isRecursive() && call.hasChildren()) {
          // The block spans from the call to its return inclusive, hence +1 on the exclusive
          // subList end. The copy keeps it apart from tmpSequenceList, which keeps growing.
          SequenceBlock block = new RecursiveCallBlock(recursiveBlockDepth, callParent);
          block.setStartIndex(callSequence.getIndex());
          block.setEndIndex(returnSequence.getIndex());
          block
              .setSequenceList(new ArrayList(tmpSequenceList.subList(callSequence.getIndex(),
                  returnSequence.getIndex() + 1)));
          tmpBlockList.add(block);
        }
      }
    } else if (node instanceof LoopNode) {
      // start and end are list sizes before and after the body, so the loop covers indices start
      // to end-1; for example, sizes 4 and 7 give 4..6.
      int start = tmpSequenceList.size();
      // The loop's own entry is pushed so nested loops count it, and popped before counting, so
      // depth counts only enclosing loops with the same caller. For example, one enclosing loop
      // gives 2.
      loopStack.push(callParent);
      makeSequenceModel(node.getChildren(), callParent, loopStack, blockDepth);
      loopStack.pop();
      int end = tmpSequenceList.size();
      if (start != end) {
        Iterator i = loopStack.iterator();
        int loopDepth = 1;
        while (i.hasNext()) {
          if (callParent == i.next()) {
            loopDepth++;
          }
        }
        if (loopDepth > tmpMaxLoopDepth)
          tmpMaxLoopDepth = loopDepth;
        // ループ内でシーケンスが作られた場合のみ、開始・終了シーケンスIDでループを追加する。
        tmpLoopList.add(new SequenceLoop((LoopNode) node, start, end - 1, callParent, loopDepth));
      }
    } else if (node instanceof BlockNode) {
      BlockNode blockNode = (BlockNode) node;
      if (blockNode.hasChildren()) {

        // The block gets the current depth and its children one deeper. tmpMaxBlockDepth counts
        // from 1, so a top-level block gets 0 and raises the maximum to 1.
        SequenceBlock block = new SeparateBlock(blockNode, blockDepth, callParent);

        // This is the index the first child sequence will get.
        int start = sequenceCount;
        block.setStartIndex(start);

        blockDepth++;
        if (tmpMaxBlockDepth < blockDepth)
          tmpMaxBlockDepth = blockDepth;

        makeSequenceModel(node.getChildren(), callParent, loopStack, blockDepth);

        int end = sequenceCount - 1;

        block.setEndIndex(end);

        // subList's end is exclusive, so the +1 takes in the sequence at end, the last one inside
        // the block; a block whose children added nothing gets an empty list.
        block.setSequenceList(new ArrayList(tmpSequenceList.subList(start, end + 1)));

        tmpBlockList.add(block);
      } else {
        // A childless block spans only the single index that the NULL sequence below takes.
        SequenceBlock block = new SeparateBlock(blockNode, blockDepth, callParent);
        block.setStartIndex(sequenceCount);
        block.setEndIndex(sequenceCount);
        block.setSequenceList(new ArrayList());
        tmpBlockList.add(block);
        // 子を持たないブロックは1カラムのみ占めるため、ブロック用のシーケンスを作成する。
        tmpSequenceList.add(new Sequence(null, callParent, callParent, Sequence.NULL, sequenceCount++));

      }
    } else {
      // Other node kinds are transparent: their children are walked at the same caller and depth.
      makeSequenceModel(node.getChildren(), callParent, loopStack, blockDepth);
    }
  }

  /**
   * Synchronized with the getters, so a reader sees either all of the old lists or all of the new
   * ones.
   */
  private synchronized void reflectNewData() {
    loopList = tmpLoopList;
    objectList = tmpObjectList;
    sequenceList = tmpSequenceList;
    blockList = tmpBlockList;
    maxLoopDepth = tmpMaxLoopDepth;
    maxBlockDepth = tmpMaxBlockDepth;
    maxCallStackLevel = tmpMaxCallStackLevel;
  }

  /**
   * renew replaces the list rather than changing it, so a view held across renew keeps showing the
   * old sequences.
   */
  public synchronized List getSequenceList() {
    return Collections.unmodifiableList(sequenceList);
  }

  public synchronized Sequence getSequence(int index) {
    return (Sequence) sequenceList.get(index);
  }

  public synchronized int getSequenceNum() {
    return sequenceList.size();
  }

  public synchronized List getObjectList() {
    return Collections.unmodifiableList(objectList);
  }

  public synchronized SequenceObject getObject(int index) {
    return (SequenceObject) objectList.get(index);
  }

  public synchronized int getObjectNum() {
    return objectList.size();
  }

  public synchronized List getLoopList() {
    return Collections.unmodifiableList(loopList);
  }

  public synchronized SequenceLoop getLoop(int index) {
    return (SequenceLoop) loopList.get(index);
  }

  public synchronized int getLoopNum() {
    return loopList.size();
  }

  public synchronized List getBlockList() {
    return Collections.unmodifiableList(blockList);
  }

  public synchronized SequenceBlock getBlock(int index) {
    return (SequenceBlock) blockList.get(index);
  }

  public synchronized int getBlockNum() {
    return blockList.size();
  }

  /**
   * Sorts the live list in place and renumbers from 1: nextIndex() after next() is position + 1.
   * renew is not called, so the next rebuild restores appearance order.
   */
  public synchronized void sortObject(Comparator comp) {
    Collections.sort(objectList, comp);
    // ソート後の並び順でインデックスを振り直す
    ListIterator itr = objectList.listIterator();

    while (itr.hasNext()) {
      SequenceObject object = (SequenceObject) itr.next();
      object.setIndex(itr.nextIndex());
    }
    fireDataChange();
  }

  /**
   * Largest call stack size seen at any call in the last rebuild.
   */
  public synchronized int getMaxCallDepth() {
    return maxCallStackLevel;
  }

  public synchronized int getMaxLoopDepth() {
    return maxLoopDepth;
  }

  /**
   * コールツリーの情報が変化した際に呼ばれる。
   */
  public void dataChanged() {
    renew();
  }

  /**
   * モデルのデータが変化した際に呼び出すリスナを追加する。
   * 
   * @param listener
   */
  public void addDataChangeListener(DataChangeListener listener) {
    dataChangeListeners.add(listener);
  }

  /**
   * モデルのデータが変化した際に呼び出すリスナを削除する。
   * 
   * @param listener
   */
  public void removeDataChangeListener(DataChangeListener listener) {
    dataChangeListeners.remove(listener);
  }

  /**
   * Listeners run in the order they were added, on the caller's thread.
   */
  public void fireDataChange() {
    for (Iterator i = dataChangeListeners.iterator(); i.hasNext();) {
      DataChangeListener listener = (DataChangeListener) i.next();
      listener.dataChanged();
    }
  }

  public SequenceSelectionModel getSelectionModel() {
    return selectionModel;
  }

  public void setSelectionModel(SequenceSelectionModel selectionModel) {
    this.selectionModel = selectionModel;
  }

  /**
   * Rebuilds the model, and the rebuild itself clears the selection.
   */
  public void selectionChanged() {
    renew();
  }

  public CallTree getCallTree() {
    return callTree;
  }

  public int getMaxBlockDepth() {
    return maxBlockDepth;
  }

  public Node getTargetNode() {
    return targetNode;
  }

  public NodeList getTargetNodeList() {
    return targetNodeList;
  }

  /**
   * Adding or removing filters does not rebuild; they take effect at the next renew.
   */
  public void addPreObjectFilter(IPreObjectFilter filter) {
    preObjectFilterList.add(filter);
  }

  public void remvoePreObjectFilter(IPreObjectFilter filter) {
    preObjectFilterList.remove(filter);
  }

  public void addPreMethodFilter(IMethodFilter filter) {
    preMethodFilterList.add(filter);
  }

  public void removePreMethodFilter(IMethodFilter filter) {
    preMethodFilterList.remove(filter);
  }

  /**
   * Like the add and remove methods, this does not rebuild the model.
   */
  public void clearAllFilters() {
    preObjectFilterList.clear();
    preMethodFilterList.clear();
    afterMethodFilterList.clear();
    afterObjectFilterList.clear();
  }

}
