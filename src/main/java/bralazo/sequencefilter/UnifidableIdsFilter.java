/*
 * Merges object groups around nodes that carry more than one id. Each such node is attached to the
 * groups with more than one id for which contains(node ids) holds, and those groups are merged
 * into one. When no group qualifies, a new group is created for the node.
 */
package bralazo.sequencefilter;

import bralazo.node.CallNode;
import bralazo.sequencer.ObjectGroupe;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * entryのkeyにnode、valueにObjectgroupeを持つモデル中のgroupeたちの中でnodeのidsと同じものがあれば、
 * それをそのgroupeに追加、同じものがなければ新たにgroupeを作成　
 * （そして統合すべきgroupeが複数ある場合には統合されるのでgroupeはアップデートされる）
 *
 */
public class UnifidableIdsFilter implements IPreObjectFilter
{
    public boolean filter(CallNode node)
    {
        // Nodes with one id or none do not match.
        if(node.getId().size() > 1) return true;
        else return false;
    }

    public void makeSuitableGroupe(CallNode node,
                                   Map filteredGroupes)
    {
        //filteredGroupesからこのnodeが適応されるgroupeを
        //すべて探し、そのグループたちをnodeのSetで統合する。
        List unifidableGroupeEntryList = new LinkedList();

        Iterator it = filteredGroupes.entrySet().iterator();
        while(it.hasNext())
        {
            Map.Entry entry = (Map.Entry)it.next();
            ObjectGroupe filteredGroupe = (ObjectGroupe)entry.getValue();

            // Groups with a single id are never merge candidates, even when they contain the
            // node's ids.
            if (filteredGroupe.getIds().size() > 1 &&
                filteredGroupe.contains(node.getId()))
                unifidableGroupeEntryList.add(entry);
        }
        
        if(unifidableGroupeEntryList.isEmpty() == false)
        {
            //統合する
            it = unifidableGroupeEntryList.iterator();

            // The first candidate's group survives, and each later candidate's key is repointed to
            // it. Walking the list rather than the map lets the map change here. For example,
            // candidates n1→G1 and n2→G2 leave n1, n2 and the node all mapped to G1, which gains
            // G2's ids.
            Map.Entry entry = (Map.Entry)it.next();
            ObjectGroupe filteredGroupe = (ObjectGroupe)entry.getValue();
            
            while(it.hasNext())
            {
                entry = (Map.Entry)it.next();
                // The survivor takes the merged group's ids before its entries are repointed.
                filteredGroupe.addIds(((ObjectGroupe)entry.getValue()).getIds());
                filteredGroupes.remove(entry.getKey());
                filteredGroupes.put(entry.getKey(), filteredGroupe);
            }

            //既にあるsuitableGroupeにnodeのidをプラス
            filteredGroupes.put(node, filteredGroupe);
            filteredGroupe.addIds(node.getId());
                      
        }
        else
        {
            //新しく作成する
            ObjectGroupe newGroupe = new ObjectGroupe(node);
            filteredGroupes.put(node, newGroupe);
        }




    }

}
