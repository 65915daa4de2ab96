/*
 * Base for object filters that test a call node by package pattern, class pattern and id set, in
 * that order, stopping at the first failed check. Subclasses decide what happens to that node's
 * group in the node-to-group map. The id set is copied once in the constructor and exposed through
 * getters used by toString and subclasses.
 */
package bralazo.sequencefilter;

import bralazo.library.StringPatternComparator;
import bralazo.node.CallNode;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * SequenceModel#filterの引数にする事により、
 * 適合したCallNodeの示すgroupeを表示しないようにする<br>
 * 
 * 抽象クラスを実装した具象クラスは 一つのCallNodeに対しどのgroupeを貼付けるか、貼付けないかを決定する。
 * 例：特定のオブジェクト（もっと細かくいうとnode）を隠したいときは、対象となるnodeのgroupeを削除する(消す)<br>
 * 
 * 判定はpackage→class→idsの順で行う
 */
public abstract class ObjectFilter implements IPreObjectFilter
{
    private final String packageName;
    private final String className;
    private final Set ids;
    private final boolean canIncludeOtherId;

    /**
     * @param packageName nullを与えるとpackage名の比較を行わない
     * @param className  nullを与えるとclass名の比較を行わない
     * @param ids nullまたは空の場合、canIncludeOtherIdがtrueならidの比較を行わず、falseなら適合しない
     * @param canIncludeOtherId idsに含まれていなくても（追加で）idを持っていても良いか
     */
    public ObjectFilter(String packageName, String className, Set ids, boolean canIncludeOtherId)
    {
        this.packageName = packageName;
        this.className = className;

        if (ids != null)
        {
            // The copy is a TreeSet, so the ids must be mutually comparable; a null set stays null
            // rather than becoming empty.
            this.ids = new TreeSet();
            this.ids.addAll(ids);
        }
        else this.ids = null;

        this.canIncludeOtherId = canIncludeOtherId;
    }

    /**
     * 
     * @param node
     * @return 設定されたpackage，class，idを基にnodeがこのFilterに適合するか。
     */
    public boolean filter(CallNode node)
    {
        //packageName
        if (this.packageName != null)
        {
            if (!StringPatternComparator.compareStringPattern(this.packageName, node.getPackageName())) return false;
        }

        //className
        if (this.className != null)
        {
            if (!StringPatternComparator.compareStringPattern(this.className, node.getClassName())) return false;
        }

        // Example: ids {1} with canIncludeOtherId true accepts a node with ids {1,2}. With the
        // flag false, the same node fails, because only the exact set {1} passes.
        if (this.canIncludeOtherId)
        {
            //id
            if (this.ids != null && !this.ids.isEmpty())
            {
                if (!node.getId().containsAll(this.ids)) return false;
            }

        }
        else
        {
            //id
            if (this.ids == null || this.ids.isEmpty()) return false; //idがnullの場合は比較されない
            if (!this.ids.equals(node.getId())) return false;
        }

        return true;
    }

    /**
     *  一つのCallNodeに対しどのgroupeを貼付けるかを決定する
     * @param node
     * @param nodeToGroupeMap
     */
    public abstract void makeSuitableGroupe(CallNode node, Map nodeToGroupeMap);

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // Renders as package.class(ids) with the ids run together without separators, or with *
        // when the filter has no ids, for example a.B(*).
        sb.append(getPackageName() + "." + getClassName() + "(");
        if (getIds() == null || getIds().isEmpty()) sb.append("*");
        else
        {
            Iterator i = getIds().iterator();
            while (i.hasNext())
            {
                sb.append(i.next());
            }
        }
        sb.append(")");

        return sb.toString();
    }

    public boolean isCanIncludeOtherId()
    {
        return canIncludeOtherId;
    }

    public String getClassName()
    {
        return className;
    }

    public Set getIds()
    {
        return ids;
    }

    public String getPackageName()
    {
        return packageName;
    }
}
