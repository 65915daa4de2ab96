/*
 * Tracks one lifeline of the chart: an object or a set of object ids. SequenceModel's walk calls
 * call on entry and ret on return. Each ret pops the matching entry index and records a Called
 * spanning from the call to the return at the remaining stack depth. make and used record the
 * first and last sequence index, which isArraive and isEnded test against. The inner comparators
 * order objects for SequenceModel.sortObject.
 */
package bralazo.sequencer;

import bralazo.node.CallNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

/**
 * オブジェクトの情報を保つクラス。
 */
public class SequenceObject implements ISequenceElement {

  public static final int APPEARANCE = 0;

  public static final int CLASS_NAME = 1;

  public static final int ID = 2;

  /**
   * Display position, one-based; setAppearanceIndex sets it and SequenceModel.sortObject renumbers
   * it.
   */
  private int index;

  /**
   * Stays 0 until make is called, and SequenceModel treats 0 as not yet recorded.
   */
  private int madeIndex;
  private int lastUsedIndex;
  private int appearanceNum;
  private String className;
  private String packageName;
  /**
   * A TreeSet iterates ids in ascending order, so FirstIdComparator compares the smallest id of
   * each object.
   */
  private Set ids = new TreeSet();
  private List calledList = new ArrayList();
  /**
   * Sequence-list indices of calls that have not yet returned, innermost on top.
   */
  private final Stack callStack = new Stack();
  /**
   * The call and return sequences of calls made to this object.
   */
  private final List calledSequences = new LinkedList();
  /**
   * The sequences this object emits as a caller, added by addCallSequence.
   */
  private final List callSequences = new LinkedList();
  /**
   * Once false, renewClassName, setClassName and setPackageName leave the names unchanged.
   */
  private boolean renewable = true;

  public class PackageNameComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      // A non-SequenceObject on either side gives -1 whatever the order, and the same holds in the
      // other comparators.
      if (!(o1 instanceof SequenceObject) || !(o2 instanceof SequenceObject))
        return -1;
      SequenceObject so1 = (SequenceObject) o1;
      SequenceObject so2 = (SequenceObject) o2;
      return so1.getPackageName().compareTo(so2.getPackageName());
    }
  }

  public class ClassNameComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      if (!(o1 instanceof SequenceObject) || !(o2 instanceof SequenceObject))
        return -1;
      SequenceObject so1 = (SequenceObject) o1;
      SequenceObject so2 = (SequenceObject) o2;
      return so1.getClassName().compareTo(so2.getClassName());
    }
  }

  public class PackageClassNameComparator implements Comparator {
    private PackageNameComparator packageComparator;
    private ClassNameComparator classComparator;

    public PackageClassNameComparator() {
      packageComparator = new PackageNameComparator();
      classComparator = new ClassNameComparator();
    }

    public int compare(Object o1, Object o2) {
      // Class names are compared only when the package names are equal.
      int result = packageComparator.compare(o1, o2);
      if (result != 0)
        return result;
      return classComparator.compare(o1, o2);
    }
  }

  public class FirstIdComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      if (!(o1 instanceof SequenceObject) || !(o2 instanceof SequenceObject))
        return -1;
      // An object with an empty id set makes next() throw NoSuchElementException.
      int id1 = ((Integer) (((SequenceObject) o1).getIds().iterator().next())).intValue();
      int id2 = ((Integer) (((SequenceObject) o2).getIds().iterator().next())).intValue();
      return id1 - id2;
    }
  }

  public class AppearanceIndexComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      if (!(o1 instanceof SequenceObject) || !(o2 instanceof SequenceObject))
        return -1;
      int id1 = ((SequenceObject) o1).getAppearanceNum();
      int id2 = ((SequenceObject) o2).getAppearanceNum();
      return id1 - id2;
    }
  }

  public SequenceObject(CallNode call) {
    renewClassName(call);
    // Starts with every id of the creating call.
    ids.addAll(call.getId());
  }

  public void renewClassName(CallNode call) {
    if (renewable) {
      this.className = call.getClassName();
      this.packageName = call.getPackageName();
    }
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

  public void addId(int id) {
    ids.add(new Integer(id));
  }

  public void addId(Integer id) {
    ids.add(id);
  }

  public void addIds(Set ids) {
    for (Iterator i = ids.iterator(); i.hasNext();) {
      Object obj = i.next();
      this.ids.add(obj);
    }
  }

  public Set getIds() {
    return ids;
  }

  public String getClassName() {
    return className;
  }

  public String getPackageName() {
    return packageName;
  }

  public void call(Sequence seq, int calledIndex) {
    // calledIndex is the list size just after the call was added, which is the call's index + 1.
    callStack.push(new Integer(calledIndex));
    calledSequences.add(seq);
  }

  public void ret(Sequence seq, int returnIndex) {
    // Stack size after the pop is the nesting depth of this call: returning from the outermost
    // call gives 0. A pop with no prior push throws EmptyStackException.
    Integer calledIndex = (Integer) callStack.pop();
    calledList.add(new Called(this, seq.getPareSequence(), seq, calledIndex.intValue(), returnIndex,
        callStack.size()));
    calledSequences.add(seq);
  }

  public void addCallSequence(Sequence seq) {
    callSequences.add(seq);
  }

  public int getCalledNum() {
    return calledList.size();
  }

  public Called getCalled(int index) {
    return (Called) calledList.get(index);
  }

  /**
   * このオブジェクトに対して、まだreturnしていないコールの数を返す。
   *
   * @return スタックの大きさ。(int)
   */
  public int getLevel() {
    return callStack.size();
  }

  public void make(int index) {
    madeIndex = index;
  }

  public int getMadeIndex() {
    return madeIndex;
  }

  public void used(int index) {
    lastUsedIndex = index;
  }

  public int getLastUsedIndex() {
    return lastUsedIndex;
  }

  public int getAppearanceNum() {
    return appearanceNum;
  }

  public boolean isArraive(int start, int end) {
    // True when start..end overlaps madeIndex..lastUsedIndex; with made 3 and last used 10, 8..12
    // gives true and 11..15 gives false.
    if (end < madeIndex || start > lastUsedIndex) {
      return false;
    }
    return true;
  }

  public boolean isEnded(int index) {
    // True for every index up to and including lastUsedIndex.
    if (index > lastUsedIndex) {
      return false;
    }
    return true;
  }

  public void setAppearanceIndex(int i) {
    // Both fields are set, so after sortObject changes index, AppearanceIndexComparator can still
    // restore the first-appearance order.
    this.appearanceNum = i;
    this.index = i;
  }

  public void setPackageName(String packageName) {
    if (renewable)
      this.packageName = packageName;
  }

  public void setClassName(String className) {
    if (renewable)
      this.className = className;
  }

  public void setRenewable(boolean b) {
    this.renewable = b;
  }

}
