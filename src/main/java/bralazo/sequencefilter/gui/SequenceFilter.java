/*
 * Abstract base for GUI filter entries. It stores the name of the target diagram, and each
 * subclass supplies the ISequenceFilter built from its settings.
 */
package bralazo.sequencefilter.gui;

import bralazo.sequencefilter.ISequenceFilter;

public abstract class SequenceFilter {
	private String targetDiagram;
	public SequenceFilter(String diagramName)
	{
		targetDiagram = diagramName;
	}
	public String getDiagramName()
	{
		return targetDiagram;
	}
	public abstract ISequenceFilter getFilter();
}
