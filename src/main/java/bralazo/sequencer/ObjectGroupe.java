/*
 * Gathers several object ids under one SequenceObject, which is created from the CallNode that
 * starts the group. The id set lives inside that SequenceObject, so every add and lookup here
 * reads or changes it directly.
 */
package bralazo.sequencer;

import bralazo.node.CallNode;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * 1つのグループの情報を保持する。
 */
public class ObjectGroupe {
	/** まとめ先のSequenceObject */
	private final SequenceObject object;

	public ObjectGroupe(CallNode call) {
		object = new SequenceObject(call);
	}

	/**
	 * このグループに帰属するIdを返す。
	 */
	public Set getIds() {
		return getSequenceObject().getIds();
	}

	public void addId(Integer id) {
		// Changes the SequenceObject's own set, so getIds and later contains calls see the new id
		// at once.
		getSequenceObject().getIds().add(id);
	}

	public void addIds(Collection ids) {
		getSequenceObject().getIds().addAll(ids);
	}

	/**
	 * @param id
	 * @return idがこのノードに帰属していればtrue
	 */
	public boolean contains(Integer id) {
		return getSequenceObject().getIds().contains(id);
	}

	/**
	 * @param ids
	 * @return idsの中にこのノードに含まれるIdがあればtrue
	 */
	public boolean contains(Set ids) {
		// Stops at the first shared id, and an empty set gives false. Every element must be an
		// Integer, or the cast throws ClassCastException.
		for (Iterator idIter = ids.iterator(); idIter.hasNext();) {
			if (contains((Integer)idIter.next())) {
				return true;
			}
		}
		return false;
	}

	public SequenceObject getSequenceObject() {
		return object;
	}
}
