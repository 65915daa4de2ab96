/*
 * Hides matching nodes by deleting each node's entry from the node-to-group map; a node without an
 * entry leaves the map unchanged.
 */
package bralazo.sequencefilter;

import bralazo.node.CallNode;

import java.util.Map;
import java.util.Set;

/**
 * ObjectFilterに適合したCallNodeをsequenceDiagramから隠す
 */
public class ObjectDeleteFilter extends ObjectFilter
{
    public ObjectDeleteFilter(String packageName, String className, Set ids, boolean canIncludeOtherId)
    {
        super(packageName, className, ids, canIncludeOtherId);        
    }

    public void makeSuitableGroupe(CallNode node, Map filteredGroupes)
    {
        if(filteredGroupes.containsKey(node) == false)
        {
            return;
        }
            
        else filteredGroupes.remove(node); //このnodeに対するgroupeをdeleteする
    }
}
