package com.solvalor.bean;

import java.io.Serializable;

/**
 * One row of an activity (event) chooser: a top-level event (level 1) or one of its sub-events
 * (level 0). level and type are the same number and isGroup and hasChild the same flag, under the
 * names the two choosers read.
 */
public class ActivityItem implements Serializable {

	public EventInfo event;
	/** 1: a top-level event; 0: a sub-event. */
	public int level;
	public int type;
	/** The event has sub-events (its row opens and closes them). */
	public boolean isGroup;
	public boolean hasChild;
	/** The group row shows its sub-events. */
	public boolean expanded;
	/** The last sub-event of its group. */
	public boolean isLast;

	/**
	 * An event with exactly one sub-event gets that sub-event's id as child_id, which an upload
	 * sends as its asid.
	 */
	public ActivityItem(EventInfo event, int level, boolean isGroup, boolean isLast) {
		this.event = event;
		this.level = level;
		this.type = level;
		this.isGroup = isGroup;
		this.hasChild = isGroup;
		this.isLast = isLast;
		if (event != null && event.child != null && event.child.size() == 1 && event.child.get(0) != null) {
			event.child_id = event.child.get(0).id;
		}
	}
}
