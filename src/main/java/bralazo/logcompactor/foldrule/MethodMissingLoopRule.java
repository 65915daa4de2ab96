/*
 * Decides whether two sibling sequences of call-tree nodes repeat the same loop even when some
 * calls occur on only one side, and if they do, folds them into one representative sequence.
 * checkLoop and makeRepresentList call checkCallTree, which aligns the two lists by how many calls
 * each node covers and returns pairs of a node and a tag: one for the representative side, two for
 * the compared side. checkCallTree2 and checkInclude give the verdict for nested children: 0 for
 * alike, 1 or 2 for the side that contains the other, and -1 for incompatible. checkInclude also
 * records in the shared branchList each call it finds on only one side. When makeRepresent is set,
 * checkLoop flags those calls, merges the sequences through remakeIncludes, remakeIncludeList and
 * remakeIncludeNode, and then clears the flags of compared-side calls. branchList is therefore
 * filled by checkCallTree in the same checkLoop pass, just before the merge.
 */
package bralazo.logcompactor.foldrule;

import bralazo.node.CallNode;
import bralazo.node.CallTree;
import bralazo.node.LoopNode;
import bralazo.node.MethodMissingLoopNode;
import bralazo.node.Node;
import bralazo.node.NodeIterator;
import bralazo.node.comparator.SameMethodNodeComparator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class MethodMissingLoopRule extends LoopFoldRule {
  /**
   * Number of call levels that checkInclude and remakeIncludeNode descend; at 0 they stop, and
   * checkInclude returns 0, treating the two calls as alike without looking at their children.
   */
  private int depth;

  /**
   * Flat list of alternating entries, a CallNode and then one or two, for calls that checkInclude
   * found under only one parent; one marks a call present only on the representative side, two
   * only on the compared side.
   */
  List branchList = new ArrayList();

  /**
   * Tag for a node or call belonging to the representative side, used both in the include list and
   * in branchList.
   */
  private final static Integer one = new Integer(1);

  /**
   * Tag for a node or call belonging to the compared side.
   */
  private final static Integer two = new Integer(2);

  public MethodMissingLoopRule(int depth) {
    // The comparator gets a fixed argument of 1 whatever depth is given; depth only bounds the
    // nested inclusion checks.
    super(new SameMethodNodeComparator(1));

    this.depth = depth;
  }

  public LoopNode makeNewLoop(CallTree tree) {
    return new MethodMissingLoopNode(tree);
  }

  public boolean checkLoop(List representList, List compareList) {
    // Entries left from an earlier check must not leak into this one, because both loops below
    // walk the whole list.
    branchList.clear();
    // include alternates node and tag, for example [a, one, b, two]; null means the sequences do
    // not match.
    List include = checkCallTree(representList, compareList);
    if (include != null) {
      // branchを設定
      if (makeRepresent) {
        // まず全通りのbranchをtrueにする
        ListIterator it = branchList.listIterator();
        // Entries come in pairs, so each pass reads a call and skips its tag.
        while (it.hasNext()) {
          try {
            CallNode call = (CallNode) it.next();
            it.next();
            call.setBranch(true);

          } catch (Exception e) {
            System.out.println("damepo");
          }
        }

        // remake
        List newRepresentList = remakeIncludes(representList, compareList,
            include);

        // The merged sequence replaces the contents in place, so callers holding representList see
        // the folded result.
        representList.clear();
        representList.addAll(newRepresentList);

        // branchをもとに戻す
        it = branchList.listIterator();
        // The flags were set only for the merge; calls tagged two come from the compared sequence
        // and lose the flag again, while calls tagged one stay marked as branches.
        while (it.hasNext()) {
          CallNode call = (CallNode) it.next();
          Integer intValue = (Integer) it.next();
          if (intValue.intValue() == 2) {
            call.setBranch(false);
          }
        }
      } else {
        // Without makeRepresent nothing is merged: the representative becomes the node chosen at
        // each aligned position, from either side, with the tags dropped.
        List newRepresentList = new LinkedList();
        ListIterator it = include.listIterator();
        while (it.hasNext()) {
          Node node = (Node) it.next();
          it.next();
          newRepresentList.add(node);
        }

        representList.clear();
        representList.addAll(newRepresentList);
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Builds the first representative for a loop, or returns null when checkCallTree rejects the
   * pair. With makeRepresent the result holds a clone of each node of firstList, and a node whose
   * clone fails is reported and left out; otherwise it holds the nodes chosen by checkCallTree.
   */
  public List makeRepresentList(List firstList, List compareList) {
    List include = checkCallTree(firstList, compareList);
    if (include != null) {
      List representList = new LinkedList();
      ListIterator it = firstList.listIterator();
      if (makeRepresent) {
        while (it.hasNext()) {
          Node node = (Node) it.next();
          try {
            Node copy = (Node) node.clone();
            representList.add(copy);
          } catch (CloneNotSupportedException e) {
            System.out.println("can not clone");
          }
        }
        return representList;
      } else {
        // includeはノードと包含値の組の並び
        it = include.listIterator();
        while (it.hasNext()) {
          Node node = (Node) it.next();
          it.next();
          representList.add(node);
        }
        return representList;
      }
    }
    return null;
  }

  /**
   * Aligns the lists by getCallNodeNum: positions with equal counts are compared directly;
   * otherwise the side with the smaller count takes following nodes until the sums meet. Each
   * aligned group appends its kept nodes with a tag, where verdict 0 or 1 keeps the representative
   * side and 2 the compared side. A -1 verdict, a method mismatch, sums that overshoot or a list
   * left unfinished returns null.
   */
  private List checkCallTree(List representList, List compareList) {
    List result = new ArrayList();

    Comparator comp = getComparator();

    ListIterator it1 = representList.listIterator();
    ListIterator it2 = compareList.listIterator();
    while (it1.hasNext() && it2.hasNext()) {
      Node node1 = (Node) it1.next();
      Node node2 = (Node) it2.next();
      int callNodeNum1 = node1.getCallNodeNum();
      int callNodeNum2 = node2.getCallNodeNum();
      if (callNodeNum1 == callNodeNum2) {
        // Two calls must be the same method by the comparator before their children are checked.
        if (node1 instanceof CallNode && node2 instanceof CallNode) {
          if (comp.compare(node1, node2) == 0) {
            int include = checkInclude((CallNode) node1, (CallNode) node2,
                depth);
            if (include == -1) {
              return null;
            } else if (include == 0 || include == 1) {
              result.add(node1);
              result.add(one);
            } else if (include == 2) {
              result.add(node2);          
              result.add(two);
            }
          } else {
            return null;
          }
        } else if (node2 instanceof CallNode) {
          // nextIndex already points past node2, so the range index - 1 to index is a one-element
          // view holding node2, which lets a single call be matched against node1's children as
          // lists.
          int index = it2.nextIndex();
          List subList = compareList.subList(index - 1, index);
          int include = checkCallTree2(node1.getChildren(), subList);
          if (include == -1) {
            return null;
          } else if (include == 0 || include == 1) {
            result.add(node1);
            result.add(one);
          } else if (include == 2) {
            result.add(node2);
            result.add(two);
          }
        } else if (node1 instanceof CallNode) {
          int index = it1.nextIndex();
          List subList = representList.subList(index - 1, index);
          int include = checkCallTree2(subList, node2.getChildren());
          if (include == -1) {
            return null;
          } else if (include == 0 || include == 1) {
            result.add(node1);
            result.add(one);
          } else if (include == 2) {
            result.add(node2);
            result.add(two);
          }
        } else {
          int include = checkCallTree2(node1.getChildren(), node2.getChildren());
          if (include == -1) {
            return null;
          } else if (include == 0 || include == 1) {
            result.add(node1);
            result.add(one);
          } else if (include == 2) {
            result.add(node2);
            result.add(two);
          }
        }
      } else {
        if (callNodeNum1 > callNodeNum2) {
          // Example: representList [A] with count 3 and compareList [B, C] with counts 1 and 2;
          // start is B's index, C is taken, callNodeNum2 reaches 3 and length becomes 2, so
          // subList is [B, C] and is matched against A's children.
          int start = it2.nextIndex() - 1;
          int length = 1;
          while (it2.hasNext() && callNodeNum1 > callNodeNum2) {
            node2 = (Node) it2.next();
            callNodeNum2 += node2.getCallNodeNum();
            length++;
          }

          List subList = compareList.subList(start, start + length);

          // If the sums overshoot, for example 3 against 1 + 4, the nodes cannot line up and the
          // whole match fails.
          if (callNodeNum1 == callNodeNum2) {
            int include = checkCallTree2(node1.getChildren(), subList);
            if (include == -1) {
              return null;
            } else if (include == 0 || include == 1) {
              result.add(node1);
              result.add(one);
            } else if (include == 2) {
              // When the compared side wins, every node of the group gets its own pair;
              // remakeIncludes depends on this when it skips include entries.
              Iterator subIt = subList.iterator();
              while (subIt.hasNext()) {
                result.add(subIt.next());              
                result.add(two);
              }
            }
          } else {
            return null;
          }
        } else {
          int start = it1.nextIndex() - 1;
          int length = 1;
          while (it1.hasNext() && callNodeNum1 < callNodeNum2) {
            node1 = (Node) it1.next();
            callNodeNum1 += node1.getCallNodeNum();
            length++;
          }

          List subList = representList.subList(start, start + length);

          if (callNodeNum1 == callNodeNum2) {
            int include = checkCallTree2(subList, node2.getChildren());
            if (include == -1) {
              return null;
            } else if (include == 0 || include == 1) {
              // Each representative node of the group is tagged one separately, one pair per node.
              Iterator subIt = subList.iterator();
              while (subIt.hasNext()) {
                result.add(subIt.next());                        
                result.add(one);
              }
            } else if (include == 2) {
              result.add(node2);
              result.add(two);
            }
          } else {
            return null;
          }
        }
      }
    }

    // Both lists must end together; a trailing node on either side rejects the match.
    if (it1.hasNext() || it2.hasNext()) {
      // どちらかが終端に達していない
      return null;
    } else {
      return result;
    }
  }

  /**
   * Uses the same alignment as checkCallTree, but folds the verdicts into one value instead of
   * building a list. The value stays 0 until a side shows extra calls, then takes that side's 1 or
   * 2, and becomes -1 as soon as a verdict names the other side. Example: verdicts 0, 1, 0 give 1,
   * while 1 then 2 gives -1. Leftover nodes count as extra content of their side.
   */
  private int checkCallTree2(List representList, List compareList) {
    int result = 0;

    Comparator comp = getComparator();

    ListIterator it1 = representList.listIterator();
    ListIterator it2 = compareList.listIterator();
    while (it1.hasNext() && it2.hasNext()) {
      Node node1 = (Node) it1.next();
      Node node2 = (Node) it2.next();
      int callNodeNum1 = node1.getCallNodeNum();
      int callNodeNum2 = node2.getCallNodeNum();
      if (callNodeNum1 == callNodeNum2) {
        if (node1 instanceof CallNode && node2 instanceof CallNode) {
          if (comp.compare(node1, node2) == 0) {
            int include = checkInclude((CallNode) node1, (CallNode) node2,
                depth);
            if (include == -1) {
              return -1;
            } else {
              if (result == 0) {
                result = include;
              } else if (!(include == 0 || result == include)) {
                return -1;
              }
            }
          } else {
            return -1;
          }
        } else if (node2 instanceof CallNode) {
          int index = it2.nextIndex();
          List subList = compareList.subList(index - 1, index);
          int include = checkCallTree2(node1.getChildren(), subList);
          if (include == -1) {
            return -1;
          } else {
            if (result == 0) {
              result = include;
            } else if (!(include == 0 || result == include)) {
              return -1;
            }
          }
        } else if (node1 instanceof CallNode) {
          int index = it1.nextIndex();
          List subList = representList.subList(index - 1, index);
          int include = checkCallTree2(subList, node2.getChildren());
          if (include == -1) {
            return -1;
          } else {
            if (result == 0) {
              result = include;
            } else if (!(include == 0 || result == include)) {
              return -1;
            }
          }
        } else {
          int include = checkCallTree2(node1.getChildren(), node2.getChildren());
          if (include == -1) {
            return -1;
          } else {
            if (result == 0) {
              result = include;
            } else if (!(include == 0 || result == include)) {
              return -1;
            }
          }
        }
      } else {
        if (callNodeNum1 > callNodeNum2) {
          int start = it2.nextIndex() - 1;
          int length = 1;
          while (it2.hasNext() && callNodeNum1 > callNodeNum2) {
            node2 = (Node) it2.next();
            callNodeNum2 += node2.getCallNodeNum();
            length++;
          }

          List subList = compareList.subList(start, start + length);

          if (callNodeNum1 == callNodeNum2) {
            int include = checkCallTree2(node1.getChildren(), subList);
            if (include == -1) {
              return -1;
            } else {
              if (result == 0) {
                result = include;
              } else if (!(include == 0 || result == include)) {
                return -1;
              }
            }
          } else {
            return -1;
          }
        } else {
          int start = it1.nextIndex() - 1;
          int length = 1;
          while (it1.hasNext() && callNodeNum1 < callNodeNum2) {
            node1 = (Node) it1.next();
            callNodeNum1 += node1.getCallNodeNum();
            length++;
          }

          List subList = representList.subList(start, start + length);

          if (callNodeNum1 == callNodeNum2) {
            int include = checkCallTree2(subList, node2.getChildren());
            if (include == -1) {
              return -1;
            } else {
              if (result == 0) {
                result = include;
              } else if (!(include == 0 || result == include)) {
                return -1;
              }
            }
          } else {
            return -1;
          }
        }
      }
    }

    // Remaining representative nodes mean that side holds more (1), and remaining compared nodes
    // mean the other side does (2), unless the verdict already favours the opposite side.
    if (it1.hasNext()) {
      if (result == 0 || result == 1) {
        return 1;
      } else {
        return -1;
      }
    } else if (it2.hasNext()) {
      if (result == 0 || result == 2) {
        return 2;
      } else {
        return -1;
      }
    } else {
      return result;
    }

  }

  /**
   * Compares the calls under two same-method calls. Along the way it records each unmatched call
   * in branchList with its side's tag, so branchList can gain entries even when the final answer
   * is -1.
   */
  private int checkInclude(CallNode parent1, CallNode parent2, int depth) {
    // this node(parent1) revices if return value is 1
    // other node(parent2) revices if return value is 2
    // return -1 if it is not revicable

    if (depth == 0) {
      return 0;
    }

    ListIterator it1 = parent1.getChildren().listIterator();
    ListIterator it2 = parent2.getChildren().listIterator();

    int callNodeNum1 = 0;
    int callNodeNum2 = 0;
    Comparator comp = getComparator();

    // The total number of calls under each parent decides up front which side may hold extra
    // calls: a larger total gives 1 or 2, and equal totals give 0.
    while (it1.hasNext()) {
      callNodeNum1 += ((Node) it1.next()).getCallNodeNum();
    }
    while (it2.hasNext()) {
      callNodeNum2 += ((Node) it2.next()).getCallNodeNum();
    }

    int result;
    if (callNodeNum1 == callNodeNum2) {
      result = 0;
    } else if (callNodeNum1 > callNodeNum2) {
      result = 1;
    } else {
      result = 2;
    }

    it1 = parent1.getChildren().listIterator();
    it2 = parent2.getChildren().listIterator();

    int callIndex1 = 0;
    int callIndex2 = 0;
    callNodeNum1 = 0;
    callNodeNum2 = 0;
    Node node1 = null;
    Node node2 = null;
    // The children are read as one flat sequence of calls: each child yields getCallNodeNum calls
    // through getCallNode, and callIndex tracks the position inside the current child, so the next
    // child is fetched only after all calls of the current one are used.
    while ((it1.hasNext() || callIndex1 < callNodeNum1)
        && (it2.hasNext() || callIndex2 < callNodeNum2)) {
      if (callIndex1 == callNodeNum1) {
        node1 = (Node) it1.next();
        callNodeNum1 = node1.getCallNodeNum();
        callIndex1 = 0;
      }
      if (callIndex2 == callNodeNum2) {
        node2 = (Node) it2.next();
        callNodeNum2 = node2.getCallNodeNum();
        callIndex2 = 0;
      }
      while (callIndex1 < callNodeNum1 && callIndex2 < callNodeNum2) {
        CallNode call1 = node1.getCallNode(callIndex1);
        CallNode call2 = node2.getCallNode(callIndex2);
        int compare = comp.compare(call1, call2);

        if (compare == 0) {
          // Matching calls are checked one level deeper with depth - 1, and their verdict must
          // agree with the side chosen so far.
          int include = checkInclude(call1, call2, depth - 1);
          if (include == -1) {
            return -1;
          } else {
            if (result == 0) {
              result = include;
            } else if (!(include == 0 || result == include)) {
              return -1;
            }
          }
          callIndex1++;
          callIndex2++;
        } else {
          // With equal totals a mismatch cannot be an extra call, so the parents are incompatible.
          if (result == 0) {
            return -1;
          } else if (result == 1) {
            // list1が含む
            branchList.add(call1);
            branchList.add(one);
            // The extra call on the larger side is recorded and skipped while the other side stays
            // on its current call. Example: calls [a, b, c] against [a, c] give totals 3 and 2, so
            // result is 1; a matches, b against c mismatches and (b, one) is recorded, then c
            // matches and 1 is returned.
            callIndex1++;
          } else {
            // list2が含む
            branchList.add(call2);
            branchList.add(two);
            callIndex2++;
          }
        }
      }
    }

    // Calls left on one side after the other runs out are all extra; they are recorded only if
    // that side is the one allowed to contain more.
    if (it1.hasNext() || callIndex1 < callNodeNum1) {
      // node1のほうがnode2より含む可能性
      if (result == 0 || result == 1) {
        while (it1.hasNext() || callIndex1 < callNodeNum1) {
          if (callIndex1 == callNodeNum1) {
            node1 = (Node) it1.next();
            callNodeNum1 = node1.getCallNodeNum();
            callIndex1 = 0;
          }
          while (callIndex1 < callNodeNum1) {
            branchList.add(node1.getCallNode(callIndex1));
            branchList.add(one);
            callIndex1++;
          }
        }
        return 1;
      } else {
        return -1;
      }

    } else if (it2.hasNext() || callIndex2 < callNodeNum2) {
      if (result == 0 || result == 2) {
        while (it2.hasNext() || callIndex2 < callNodeNum2) {          
          if (callIndex2 == callNodeNum2) {
            node2 = (Node) it2.next();
            callNodeNum2 = node2.getCallNodeNum();
            callIndex2 = 0;
          }
          while (callIndex2 < callNodeNum2) {          
            branchList.add(node2.getCallNode(callIndex2));          
            branchList.add(two);
            callIndex2++;
          }
        }
        return 2;
      } else {
        return -1;
      }
    } else {
      return result;
    }
  }

  /**
   * Walks both lists again alongside the include list from checkCallTree and builds the merged
   * representative. For tag one the representative nodes are kept and the compared nodes merged
   * into them; for tag two clones of the compared nodes are kept and the representative nodes
   * merged into those. Group boundaries are recomputed from getCallNodeNum just as checkCallTree
   * found them.
   */
  private List remakeIncludes(List representList, List compareList,
      List includeList) {
    List result = new LinkedList();

    ListIterator it1 = representList.listIterator();
    ListIterator it2 = compareList.listIterator();
    ListIterator it3 = includeList.listIterator();
    while (it1.hasNext() && it2.hasNext()) {
      Node node1 = (Node) it1.next();
      Node node2 = (Node) it2.next();
      // The node of the pair is skipped; only the tag steers the merge.
      it3.next();
      int include = ((Integer) it3.next()).intValue();
      int callNodeNum1 = node1.getCallNodeNum();
      int callNodeNum2 = node2.getCallNodeNum();
      if (include == 1) {
        if (callNodeNum1 == callNodeNum2) {
          if (node1 instanceof CallNode && node2 instanceof CallNode) {
            // Merge calls take the node that is kept first and the node folded into it second.
            remakeIncludeNode(node1, node2, depth, getComparator());
          } else if (node1 instanceof CallNode) {
            int start1 = it1.nextIndex() - 1;
            remakeIncludeList(representList.subList(start1, start1 + 1), node2
                .getChildren());
          } else if (node2 instanceof CallNode) {
            int start2 = it2.nextIndex() - 1;
            remakeIncludeList(node1.getChildren(), compareList.subList(
                start2, start2 + 1));
          } else {
            remakeIncludeList(node1.getChildren(), node2.getChildren());
          }

          // RemakeRule.remake also receives the kept node first.
          RemakeRule.remake(node1, node2);
          result.add(node1);
        } else if (callNodeNum1 > callNodeNum2) {
          int start2 = it2.nextIndex() - 1;

          int length2 = 1;
          while (it2.hasNext() && callNodeNum1 > callNodeNum2) {
            node2 = (Node) it2.next();
            callNodeNum2 += node2.getCallNodeNum();
            length2++;
          }

          if (callNodeNum1 != callNodeNum2) {
            System.out.println("caoution1!");
          }

          List subList2 = compareList.subList(start2, start2 + length2);

          remakeIncludeList(node1.getChildren(), subList2);

          result.add(node1);
        } else {
          int start1 = it1.nextIndex() - 1;
          
          int length1 = 1;
          while (it1.hasNext() && callNodeNum1 < callNodeNum2) {
            node1 = (Node) it1.next();
            callNodeNum1 += node1.getCallNodeNum();
            length1++;
            // checkCallTree tagged each node of this group separately, so two include entries are
            // skipped for every extra node to keep it3 aligned.
            it3.next();
            it3.next();
          }
          if (callNodeNum1 != callNodeNum2) {
            System.out.println("caoution2!");
          }

          List subList1 = representList.subList(start1, start1 + length1);

          remakeIncludeList(subList1, node2.getChildren());

          // All nodes of the group stay in the result, in their order.
          result.addAll(subList1);
        }
      } else if (include == 2) {
        if (callNodeNum1 == callNodeNum2) {
          try {
            // The kept node is a clone of the compared node, and the clone is what gets merged and
            // added; if cloning fails, the empty catch leaves node2 as the original node.
            node2 = (Node) node2.clone();
          } catch (CloneNotSupportedException e) {            
          }
          if (node1 instanceof CallNode && node2 instanceof CallNode) {

            remakeIncludeNode(node2, node1, depth, getComparator());
          } else if (node1 instanceof CallNode) {
            int start1 = it1.nextIndex() - 1;
            remakeIncludeList(node2.getChildren(), representList.subList(
                start1, start1 + 1));
          } else if (node2 instanceof CallNode) {
            // node2 is now a clone that is not in compareList, so a fresh one-element list wraps
            // it instead of a subList view.
            List subList = new LinkedList();
            subList.add(node2);
            remakeIncludeList(subList, node1.getChildren());
          } else {
            remakeIncludeList(node2.getChildren(), node1.getChildren());
          }

          RemakeRule.remake(node2, node1);
          result.add(node2);
        } else if (callNodeNum1 > callNodeNum2) {
          // The group starts with the compared node already taken.
          List subList2 = new LinkedList();
          try {
            subList2.add(node2.clone());
          } catch (CloneNotSupportedException e) {
          }
          while (it2.hasNext() && callNodeNum1 > callNodeNum2) {
            node2 = (Node) it2.next();
            callNodeNum2 += node2.getCallNodeNum();
            // Each extra compared node had its own pair in the include list, so its two entries
            // are skipped.
            it3.next();
            it3.next();
            try {
              subList2.add(node2.clone());
            } catch (CloneNotSupportedException e) {              
            }
          }

          if (callNodeNum1 != callNodeNum2) {
            System.out.println("caoution3!");
          }

          remakeIncludeList(subList2, node1.getChildren());
          result.addAll(subList2);
          
        } else {
          int start1 = it1.nextIndex() - 1;
          
          int length1 = 1;
          // checkCallTree stored a single pair for node2 in this case, so the include iterator is
          // not advanced here.
          while (it1.hasNext() && callNodeNum1 < callNodeNum2) {
            node1 = (Node) it1.next();
            callNodeNum1 += node1.getCallNodeNum();
            length1++;
          }

          List subList1 = representList.subList(start1, start1 + length1);

          try {
            node2 = (Node) node2.clone();
          } catch (CloneNotSupportedException e) {            
          }
          
          if (callNodeNum1 != callNodeNum2) {            
            System.out.println("caoution4!");
          }

          remakeIncludeList(node2.getChildren(), subList1);
          result.add(node2);
        }
      }
    }

    return result;
  }

  /**
   * Merges includedList into includeList with the same count alignment. It recurses through
   * children or one-element views until two calls meet, which go to remakeIncludeNode, and
   * RemakeRule.remake runs only for positions with equal counts. Precondition: the following nodes
   * add up exactly to the larger count, as checkCallTree verified, because the gathering loops do
   * not test hasNext.
   */
  private void remakeIncludeList(List includeList, List includedList) {
    ListIterator it1 = includeList.listIterator();
    ListIterator it2 = includedList.listIterator();

    while (it1.hasNext() && it2.hasNext()) {
      Node node1 = (Node) it1.next();
      Node node2 = (Node) it2.next();
      int callNodeNum1 = node1.getCallNodeNum();
      int callNodeNum2 = node2.getCallNodeNum();
      if (callNodeNum1 == callNodeNum2) {
        if (node1 instanceof CallNode && node2 instanceof CallNode) {
          remakeIncludeNode(node1, node2, depth, getComparator());
        } else if (node1 instanceof CallNode) {
          int start1 = it1.nextIndex() - 1;
          remakeIncludeList(includeList.subList(start1, start1 + 1), node2.getChildren());
        } else if (node2 instanceof CallNode) {
          int start2 = it2.nextIndex() - 1;
          remakeIncludeList(node1.getChildren(), includedList.subList(start2,
              start2 + 1));
        } else {
          remakeIncludeList(node1.getChildren(), node2.getChildren());
        }
        
        RemakeRule.remake(node1, node2);
      } else if (callNodeNum1 > callNodeNum2) {
        int start2 = it2.nextIndex() - 1;
        int length2 = 1;
        while (callNodeNum1 > callNodeNum2) {
          callNodeNum2 += ((Node) it2.next()).getCallNodeNum();
          length2++;
        }

        List subList2 = includedList.subList(start2, start2 + length2);

        remakeIncludeList(node1.getChildren(), subList2);
      } else {
        int start1 = it1.nextIndex() - 1;
        int length1 = 1;
        while (callNodeNum2 > callNodeNum1) {
          callNodeNum1 += ((Node) it1.next()).getCallNodeNum();
          length1++;
        }

        List subList1 = includeList.subList(start1, start1 + length1);

        remakeIncludeList(subList1, node2.getChildren());
      }
    }
  }

  /**
   * Merges the children of includedNode into those of includeNode, pair by pair as nodeIterator
   * yields them. A call on the including side without a same-method partner is passed over until
   * one matches, so calls present only there are skipped. A matched pair is merged one level
   * deeper with depth - 1.
   */
  protected static void remakeIncludeNode(Node includeNode, Node includedNode,
      int depth, Comparator comp) {
    if (depth == 0) {
      return;
    }

    NodeIterator it1 = includeNode.nodeIterator();
    NodeIterator it2 = includedNode.nodeIterator();

    while (it1.hasNext() && it2.hasNext()) {
      Node node1 = (Node) it1.next();
      Node node2 = (Node) it2.next();

      if (node1 instanceof CallNode && node2 instanceof CallNode) {

        while (comp.compare(node1, node2) != 0 && it1.hasNext()) {
          node1 = (Node) it1.next();
        }

        if (comp.compare(node1, node2) == 0) {
          remakeIncludeNode(node1, node2, depth - 1, comp);
        }
      } else if (node1 instanceof LoopNode && node2 instanceof LoopNode) {
        // Loop nodes do not use up a level of depth; their contents are merged at the same depth.
        remakeIncludeNode(node1, node2, depth, comp);
      }

      // remake is applied to every pair, matched or not, with the including node first.
      RemakeRule.remake(node1, node2);
    }
  }
}
