/*
 * A ProcessNode for the top of the tree: both id setters are overridden to reject any non-null id,
 * so its process and superprocess stay null.
 */
package com.dorvodor.reactor.processMediation;

import com.dorvodor.reactor.ReactorObjectId;

public class RootNode extends ProcessNode
{
	public RootNode()
	{
		super();
		super.setSuperprocess(null);
		super.setProcess(null);
	}
	
	public void setSuperprocess(ReactorObjectId id)
	{
		if (id != null) throw new IllegalArgumentException("RootNodes can not have superprocesses");
	}

	public void setProcess(ReactorObjectId id)
	{
		if (id != null) throw new IllegalArgumentException("A Process can not be associated with a RootNode");
	}

}
