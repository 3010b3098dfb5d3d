/*
 * Sets a Process instance's state and ties its timers to that state. applyTo rejects null,
 * non-Process and definition objects, then stores the new state. For a start it stamps the start
 * date, clears the current statuses, and registers each timer with the TimerService, keeping the
 * returned timer ids on the process. For a finish or abort it stamps the end date and asks the
 * TimerService to remove every stored timer id. Any other state value only changes the state.
 */
package com.dorvodor.reactor.processMediation;

import com.dorvodor.mediation.ChangeNotApplicableException;
import com.dorvodor.reactor.ReactorEvent;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * class: ProcessStateChange
 * Represents a change in the state of a Process
 */
public class ProcessStateChange implements ProcessChange, Serializable {

        // ------------------------------------------------------------
        // CLASS FIELDS
        // ------------------------------------------------------------

private static Log log =  LogFactory.getLog( ProcessStateChange.class );

        // ------------------------------------------------------------
        // INSTANCE FIELDS
        // ------------------------------------------------------------
private int newState;

        // ------------------------------------------------------------
        // CONSTRUCTORS
        // ------------------------------------------------------------
private ProcessStateChange () { super(); }


public ProcessStateChange(int newState) {
	super();
	this.newState = newState;
}

        // ------------------------------------------------------------
        // PUBLIC INSTANCE METHODS
        // ------------------------------------------------------------

/**
 * Sets the new state on the process; starting it starts its timers,
 * stopping or finishing it removes them
 */
public void applyTo(Object o) throws ChangeNotApplicableException
{
	if (o == null) throw new ChangeNotApplicableException("can't apply a ProcessStateChange to a null object");
	if (!(o instanceof Process)) throw new ChangeNotApplicableException("ProcessStateChanges can only be applied to Process objects");
	Process p = (Process)o;
	if (p.isDefinition()) throw new ChangeNotApplicableException("can't change the state of a definition");

	p.setState(newState);
	if (newState == Process.STATE_STARTED)
	{
		p.setStartDateObj(new Date());
		// A fresh empty set replaces the current statuses, so a restarted process begins with none
		// of its former statuses.
		p.setCurrentStatuses(new HashSet());
        if ( log.isDebugEnabled() )
            log.debug( "Starting Process with id=" + p.getId() );
		startTimers(p);
	}
	else if ((newState == Process.STATE_FINISHED) || newState == Process.STATE_ABORTED)
	{
		p.setEndDateObj(new Date());
        if ( log.isDebugEnabled() )
            log.debug( "Stopping Process with id=" + p.getId() );
		stopTimers(p);
	}

}


/**
 * Sends one timer_add_timer request per TimerSpec. A failed request is logged and left out, so the
 * resulting id list can be shorter than the timer list. The stored id list is replaced, not
 * appended to.
 */
private void startTimers(Process p)
{
	List timers = p.getTimers();
    if ( log.isDebugEnabled() )
        log.debug( "Starting " + timers.size() + " timers...." );

	List timerIds = new ArrayList();

	Iterator timerIter = timers.iterator();

	while (timerIter.hasNext())
	{
		ServiceRequestObj request = new ServiceRequestObj("timer_add_timer", "none");
		TimerSpec ts = (TimerSpec)timerIter.next();
		ReactorEvent event = ts.getEvent();
		if (event == null) // nothing to deliver, so the timer is not started
			continue;
		// Puts the process id under ProcessID only when that key is absent, so an id already set
		// in the timer's event is kept.
		if (!event.getEventAttributes().containsKey("ProcessID"))
		{
			event.getEventAttributes().put("ProcessID", p.getId());
		}
		// Rebuilds the event with the same name, source and attributes plus the process's id as a
		// ReactorObjectId, and stores it back into the TimerSpec before sending.
		ts.setEvent(new ReactorEvent(event.getEventName(), event.getEventSource(), event.getEventAttributes(), new ReactorObjectId(p.getId())));

        if ( log.isDebugEnabled() )
            log.debug( "Starting timer: " + ts );
		request.setParameter("timerSpec", ts);
		ServiceResponseObj response = request.send("TimerService");

		if (response.failed())
		{
			log.error( "Could not start timer for Process " + p + ".  Response was " + response );
		}
		else
		{
			// The returned timerId is what stopTimers later sends back to remove the timer.
			timerIds.add(response.getReturnValue("timerId", String.class));
		}
	}
	p.setTimerIds(timerIds);
}

/**
 * Sends one timer_remove_timer request per stored id. A 420 not-found answer is logged at info
 * level and any other failure at error level, and the loop carries on either way.
 */
private void stopTimers(Process p)
{
	List timerIds = p.getTimerIds();
	Iterator timerIdIter = timerIds.iterator();
	while (timerIdIter.hasNext())
	{
		ServiceRequestObj request = new ServiceRequestObj("timer_remove_timer", "none");

		String id = (String)timerIdIter.next();

		request.setParameter("timerId", id);
		ServiceResponseObj response = request.send("TimerService");

		if (response.failed())
		{
			// 420: the timer was not found
			if (response.getCodeNumber() == Responses.CODE420_NOT_FOUND)
			{
				log.info(    "Could not remove timer with id " + id +
								".  The timer was not found- probably because it already expired for the last time."
							);
			}
			else
			{
				log.error(    "Could not remove timer with id " + id +
								".  Response was " + response
							);
			}
		}
	}
	// The id list is emptied even when some removals failed, so those ids are not sent again by a
	// later stop.
	p.setTimerIds(new ArrayList());
}



public final int getNewState()
{
	return newState;
}

public String toString()
{
	String newStateString = null;
	// Unknown values print as null.
	switch (newState)
	{
		case Process.STATE_UNSTARTED: newStateString = "Instantiated"; break;
		case Process.STATE_STARTED: newStateString = "Started"; break;
		case Process.STATE_FINISHED: newStateString = "Finished"; break;
		case Process.STATE_ABORTED: newStateString = "Aborted"; break;
	}
	return "ProcessStateChange[newState=" + newStateString + "]";
}

/**
 * Matches only objects of exactly this class with the same target state. For example, two
 * ProcessStateChange(Process.STATE_STARTED) instances are the same, while a STARTED change and a
 * FINISHED change are not.
 */
public boolean sameAs(Object o)
{
	if (o == null) return false;

	if (!o.getClass().equals(this.getClass())) return false;

	ProcessStateChange that = (ProcessStateChange)o;

	if (this.newState != that.newState) return false;

	return true;
}

}
