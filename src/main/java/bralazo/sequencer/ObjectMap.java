/*
 * Maps each CallNode of a call tree to the SequenceObject it belongs to. makeObjectGroupes visits
 * each node, then its children, recursively. A CallNode matched by a pre-object filter is grouped
 * by that filter. An unmatched node with several ids shares an ObjectGroupe with any earlier node
 * whose id set is equal. A node with a single id gets its own SequenceObject, keyed by the id, or
 * by its full class name when the id is 0. get checks the groups first and falls back to the id
 * map. makeObjectGroupes only adds entries, so clear must run before building from another tree.
 */
package bralazo.sequencer;

import bralazo.node.CallNode;
import bralazo.node.Node;
import bralazo.node.NodeIterator;
import bralazo.node.NodeList;
import bralazo.sequencefilter.IPreObjectFilter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * CallNodeに対応するSequenceObjectを返す。
 * マップに入っていないなら、nullを返す。
 * <pre>
 * 例: |(0)|(1,2)| 1と2だったらObjectGroupe、0だったならクラスオブジェクトのSequenceObjectを保持する。
 * </pre>
 * マップを作るメソッド
 * makeObjectGroupes(NodeList, List)
 * makeObjectGroupes(Node, List)mainメソッド
 */
public class ObjectMap {
	/**
	 * <pre>
	 * CallNode->ObjectGroupe 
	 * </pre>
	 */
	private Map objectGroupeMap = new HashMap();
	/**
	 * <pre> 
	 * nameId->SequenceObject CallNodeからSequenceObjectを得れるようにする。
	 * </pre>
	 */
	private Map objectMap = new HashMap();
	

	public Object get(Object key) {
		// A key that is not a CallNode returns null instead of failing the cast.
		if (!(key instanceof CallNode)) {
			return null;
		}
		return get((CallNode) key);
	}

	/**
	 * CallNodeからSequenceObjectを振り出すメソッド。
	 * <pre>
	 * CallNodeからObjectGroupeが取れればそこから直接取り出す。
	 * 取れなければnameIDからnullかSequenceObjectを取り出す。
	 * </pre>
	 */
	public SequenceObject get(CallNode call) {

		ObjectGroupe groupe = (ObjectGroupe) objectGroupeMap.get(call);
		if (groupe != null) { // このノードはグループ化されたIDを持つもの。
			return groupe.getSequenceObject();
		}
		// This expects an ungrouped node to carry exactly one id. With assertions off, the first
		// id from the iterator is used.
		assert call.getId().size() == 1;
		Object key = call.getId().iterator().next();
		// Id 0 is keyed by class name, so all id-0 calls on one class share a SequenceObject, and
		// different classes don't collide on key 0.
		if (((Integer)key).intValue() == 0) {
			key = call.getFullClassName();
		}
		// Returns null when the node was never mapped.
		return (SequenceObject) objectMap.get(key);
	}

	/**
	 * 存在するマップをクリアする。
	 */
	public void clear() {
		objectGroupeMap.clear();
		objectMap.clear();
	}

	/**
	 * @param nodes 連続するノードを受け取り、ObjectMapを構成する。
	 */
	public void makeObjectGroupes(NodeList nodes, List filters) {
		for (final NodeIterator nit = nodes.nodeIterator(); nit.hasNext();) {
			final Node node = nit.nextNode();
			makeObjectGroupes(node, filters);
		}
	}

	/**
	 *  @param node 連続するノードを受け取り、ObjectMapを構成する。再帰的に呼ばれる
	 */
	public void makeObjectGroupes(Node node, List filters) {
		if (node instanceof CallNode) { // CallNodeなら
			CallNode call = (CallNode) (node);
			boolean filtered = false;
			// Every filter is tested, not only the first one. Each filter that matches calls
			// makeSuitableGroupe on the same call.
			for (Iterator filterIter = filters.iterator(); filterIter.hasNext();) {
				IPreObjectFilter filter = (IPreObjectFilter) filterIter.next();
				if (filter.filter(call)) {
					filter.makeSuitableGroupe(call, objectGroupeMap);
					filtered = true;
				}
			}

			if (!filtered) { // どんなフィルタにも当てはまらないなら
				final Set idSet = call.getId();
				// Set.equals ignores order but not size. For example, a later node with ids {2,1}
				// joins the group of {1,2}, but {1,2,3} starts a new group.
				if (idSet.size() > 1) { // idで規定されたgroupe
					//登録されているidsOfGroupeがこの中と同じならそこに追加する。
					Collection groupes = objectGroupeMap.values();
					boolean exist = false;
					for (Iterator groupeIter = groupes.iterator(); groupeIter.hasNext();) {
						ObjectGroupe groupe = (ObjectGroupe) groupeIter.next();
						if (idSet.equals(groupe.getIds())) {
							objectGroupeMap.put(call, groupe);
							exist = true;
							break;
						}
					}
					if (!exist) { // 既存のグループに含まれないなら
						ObjectGroupe groupe = new ObjectGroupe(call);
						objectGroupeMap.put(call, groupe);
					}
				} else { // id一つで規定されたもの
					// An empty id set would throw NoSuchElementException here.
					Object key = idSet.iterator().next();
					if (((Integer)key).intValue() == 0) {
						// idが0ならクラスオブジェクトのcall。
						key = call.getFullClassName();
					}
					// マップにSequenceObjectを追加。
					objectMap.put(key, new SequenceObject(call));
				}
			}
		}
		// Runs for every node, CallNode or not, so calls nested under other kinds of node are
		// still mapped.
		makeObjectGroupes(node.getChildren(), filters);
	}
}
