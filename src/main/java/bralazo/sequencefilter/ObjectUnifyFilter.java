package bralazo.sequencefilter;

import bralazo.library.StringPatternComparator;
import bralazo.node.CallNode;
import bralazo.sequencer.ObjectGroupe;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * ObjectFilterに適合したCallNodeを無条件に一つのgroupeにまとめる
 *
 * 例えど各nodeの示すオブジェクトのidが異なってもすべての適合nodeを一つのgroupeにまとめるため、
 * graphのgroupeを表示させているSetの大きさは減ることがあるが、grouoe数は増えることがない
 *
 * また、まとめた後のこのgroupe（SequenceObject）はモデル全体から追加されることがない
 * 適合しないnodeは何の変更も加えられない
 */
public class ObjectUnifyFilter extends ObjectFilter
{
    /**
     * @param packageName nullを与えるとpackage名の比較を行わない
     * @param className nullを与えるとclass名の比較を行わない
     * @param ids nullまたは空の場合、canIncludeOtherIdがtrueならidの比較を行わず、falseなら適合しない
     * @param canIncludeOtherId idsに含まれていなくても（追加で）idを持っていても良いか
     */
    public ObjectUnifyFilter(String packageName, String className, Set ids, boolean canIncludeOtherId)
    {
        super(packageName, className, ids, canIncludeOtherId);
    }

    /**
     * @param node
     * @param filteredGroupes 
     * 
     * モデル中のgroupeの中から自分のFilterに適合した適合したものを一つ選び、
     * もしあればそれをnodeと関連づけて終了
     * なければ新しく作り、それをnodeと関連づけて終了
     */
    public void makeSuitableGroupe(CallNode node, Map filteredGroupes)
    {                
        // Attaches the node to the first existing group that this filter accepts, otherwise gives
        // it a new group of its own.
        ObjectGroupe filteredGroupe = null;

        //貼付ける（付け替える）
        //複数あっても一つしか使わない
        Iterator it = filteredGroupes.entrySet().iterator();                   
        while (it.hasNext())
        {      
            Map.Entry entry = (Map.Entry)it.next();
            filteredGroupe = (ObjectGroupe)(entry.getValue());

            // Iteration order of the map decides which matching group wins when several qualify.
            if (isSuitableGroupe(filteredGroupe))
            {
                //suitableGroupeに現在nodeに関係しているgroupe
                //がセットされる
                filteredGroupes.put(node, filteredGroupe);

                //既にあるsuitableGroupeにnodeのidをプラス
                filteredGroupe.addIds(node.getId());
                // The unified object takes the filter's patterns as its names, so later
                // isSuitableGroupe checks on it still pass.
                filteredGroupe.getSequenceObject().setPackageName(getPackageName());
                filteredGroupe.getSequenceObject().setClassName(this.getClassName());
                // Marks the unified object as non-renewable, so the model never adds it again.
                filteredGroupe.getSequenceObject().setRenewable(false);//filterにより統合されたobjectはmodel中から追加されることはない
                return;
            }
        }

        //ここまで来たということは、貼付けるＧｒｏｕｐｅが今はない
        //新しく作成する
        filteredGroupe = new ObjectGroupe(node);
        filteredGroupes.put(node, filteredGroupe);
    }

    /**
     * @param groupe
     * @return 設定されたpackage，class，idを基にgroupeがこのFilterに適合するか。
     */
    private boolean isSuitableGroupe(ObjectGroupe groupe)
    {
        String packageName = groupe.getSequenceObject().getPackageName();
        String className = groupe.getSequenceObject().getClassName();
        Set ids = groupe.getSequenceObject().getIds();

        //packageName
        if (this.getPackageName() != null)
        {
            if (!StringPatternComparator.compareStringPattern(this.getPackageName(), packageName)) return false;
        }

        //className
        if (this.getClassName() != null)
        {
            if (!StringPatternComparator.compareStringPattern(this.getClassName(), className)) return false;
        }

        if (this.getIds() != null && !this.getIds().isEmpty())
        {
            // As in filter: in containment mode the group's ids hold all of the filter's ids and
            // may have more; otherwise they must be a subset of the filter's ids.
            if (isCanIncludeOtherId() ? !ids.containsAll(this.getIds()) : !this.getIds().containsAll(ids)) return false;
        }

        return true;
    }

}
