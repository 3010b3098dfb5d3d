/*
 * Serves scheduling requests on one Quartz scheduler held in a field. init builds that scheduler
 * from a QuartzConfiguration, start must run before any timer fires, and dispose shuts it down and
 * clears the field. addTimer turns a TimerSpec into a trigger and a job, schedules them, and
 * answers with the trigger name as timerId. removeTimer and removeAllTimers look timers up by that
 * name in the trigger group REACTOR_TRIGGERS. Calendars are added, read and deleted by name, and a
 * one-shot timer whose trigger names a calendar looks that calendar up when it is scheduled. Each
 * method reports its outcome as a ServiceResponseObj code rather than throwing.
 */
package com.dorvodor.reactor.scheduling.quartz;

import com.dorvodor.i18n.Localizer;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.processMediation.TimerSpec;
import com.dorvodor.reactor.scheduling.SchedulingRequestException;
import com.dorvodor.reactor.scheduling.basic.ExpressionFormatException;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;
import com.bridelin.workflow.scheduling.QuartzConfiguration;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Calendar;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Request handler that serves scheduling requests through a Quartz scheduler
 * built from the Bridelin Quartz configuration.
 */
public class BridelinRequestHandler extends RequestHandler {

	private static Log log = LogFactory.getLog(BridelinRequestHandler.class);

	/**
	 * Null before init and after a successful dispose. While it is null, start, pause, resume,
	 * isStarted and ping answer 502.
	 */
	private Scheduler quartzScheduler;

	/**
	 * The scheduler's settings come from a new QuartzConfiguration, not from the config argument.
	 * If creation fails, the error is logged and rethrown carrying only its message, and the field
	 * keeps its previous value.
	 */
	public void init(String config) throws SchedulingRequestException {
		if (log.isDebugEnabled())
			log.debug("Intitializing Quartz Request Handler...");

		try {
			StdSchedulerFactory factory = new StdSchedulerFactory(
					new QuartzConfiguration());

			// Quartz hands out the scheduler in standby, so no trigger fires until start is
			// called.
			quartzScheduler = factory.getScheduler();
		} catch (SchedulerException se) {
			log.error("Error getting reference to the quartz scheduler", se);
			throw new SchedulingRequestException(se.getMessage());
		}
	}

	public void dispose() {
		if (quartzScheduler == null)
			return;

		try {
			// Passing true makes shutdown wait for running jobs to finish. The field is cleared
			// only when shutdown succeeds, so after a failure a later dispose tries again.
			quartzScheduler.shutdown(true);
			quartzScheduler = null;
		} catch (SchedulerException e) {
			log
					.error(
							Localizer
									.localize("LsBpmErrors",
											"error.shutdownScheduler.txt"),
							e);
		}
	}

	/**
	 * Signals the Quartz Scheduler that it should start accepting jobs
	 */
	public ServiceResponseObj start(ServiceRequestObj request) {
		if (log.isDebugEnabled())
			log.debug("Starting Quartz scheduler...");
		if (quartzScheduler == null)
			return new ServiceResponseObj(Responses.CODE502_SERVICE_NOT_INITIALIZED);

		try {
			quartzScheduler.start();
		} catch (SchedulerException e) {
			log.error("Error starting quartz scheduler", e);
			// A failure to start answers 502, the same code as an uninitialised scheduler, while
			// pause and resume failures answer 500.
			return new ServiceResponseObj(Responses.CODE502_SERVICE_NOT_INITIALIZED);
		}
		return new ServiceResponseObj(Responses.CODE200_OK);
	}

	/**
	 * 
	 * Pause the quartz scheduler - no timers will fire until the scheduler is
	 * resumed
	 */
	public ServiceResponseObj pause(ServiceRequestObj request) {
		if (log.isDebugEnabled())
			log.debug("Pausing scheduler...");
		if (quartzScheduler == null)
			return new ServiceResponseObj(Responses.CODE502_SERVICE_NOT_INITIALIZED);
		try {
			// pauseAll pauses every trigger group, so no timer fires until resumeAll.
			quartzScheduler.pauseAll();
		} catch (SchedulerException e) {
			log
					.error(
							Localizer
									.localize("LsBpmErrors",
											"error.pauseScheduler.txt"),
							e);
			return new ServiceResponseObj(Responses.CODE500_INTERNAL_ERROR);
		}
		return new ServiceResponseObj(Responses.CODE200_OK);
	}

	/**
	 * 
	 * 
	 * Resume the quartz scheduler and continue scheduling timers
	 */
	public ServiceResponseObj resume(ServiceRequestObj request) {
		if (log.isDebugEnabled())
			log.debug("Resuming scheduler...");
		if (quartzScheduler == null)
			return new ServiceResponseObj(Responses.CODE502_SERVICE_NOT_INITIALIZED);
		try {
			quartzScheduler.resumeAll();
		} catch (SchedulerException e) {
			log
					.error(
							Localizer
									.localize("LsBpmErrors",
											"error.resumeScheduler.txt"),
							e);
			return new ServiceResponseObj(Responses.CODE500_INTERNAL_ERROR);
		}
		return new ServiceResponseObj(Responses.CODE200_OK);
	}

	public ServiceResponseObj isStarted(ServiceRequestObj request) {
		if (log.isDebugEnabled())
			log.debug("Checking if scheduler isStarted...");
		if (quartzScheduler == null)
			return new ServiceResponseObj(Responses.CODE502_SERVICE_NOT_INITIALIZED);
		// The answer depends only on the field being set, not on whether start was ever called, so
		// a scheduler still in standby also gets 200.
		return new ServiceResponseObj(Responses.CODE200_OK);
	}

	public ServiceResponseObj addTimer(ServiceRequestObj request) {
		TimerSpec timer = (TimerSpec) request
				.getParameter("timerSpec",
						TimerSpec.class);
		if (log.isDebugEnabled())
			log.debug("Add Timer request = " + request.toString());
		// A request without a TimerSpec of that type under timerSpec answers 404 before any
		// trigger is built.
		if (timer == null)
			return new ServiceResponseObj(
					Responses.CODE404_BAD_PARAMETERS,
					"timerSpec missing from request");
		// The current time is taken once and passed to TriggerFactory as the reference for the
		// trigger's timing.
		Date now = new Date();
		Trigger aTrigger;
		try {
			aTrigger = TriggerFactory.createTrigger(timer, now);
		} catch (ExpressionFormatException efe) {
			log
					.error(
							Localizer
									.localize("LsBpmErrors",
											"error.parse.txt"),
							efe);
			// An expression TriggerFactory cannot parse answers 404 and carries the parse
			// exception.
			return new ServiceResponseObj(
					Responses.CODE404_BAD_PARAMETERS,
					"Unable to parse Expression", efe);
		}

		// The job detail is built from the same TimerSpec as the trigger, and the two are
		// scheduled together.
		JobDetail details = JobFactory.createJobDetail(timer);

		try {

			// A one-shot trigger (TriggerFactory makes those as SimpleTriggers) whose only fire
			// time falls on a day its calendar excludes would never fire, so its start is moved
			// to the calendar's next included time before scheduling. Repeating triggers, or
			// triggers without a calendar, are scheduled as built.
			if ((aTrigger instanceof SimpleTrigger) && (aTrigger.getCalendarName() != null)) {
				String cal = aTrigger.getCalendarName();
				// The calendar is looked up by name among those registered through addCalendar.
				// For example, if the calendar excludes weekends and the start falls on a
				// Saturday, the start moves forward to the next time the calendar includes.
				Calendar qcal = quartzScheduler.getCalendar(cal);
				aTrigger.setStartTime(new Date(qcal
						.getNextIncludedTime(aTrigger.getStartTime()
								.getTime())));
				log
						.debug("rescheduling trigger to next included time");
			}
			else
			{
				log.debug("trigger will fire or calendar == null");
			}
			// if there's an exception task isn't going to get done properly
			quartzScheduler.scheduleJob(details, aTrigger);
		} catch (SchedulerException e) {
			log
					.error(
							Localizer
									.localize("LsBpmErrors",
											"error.scheduleJob.txt"),
							e);
			// If lookup or scheduling fails, the request answers 500 and no timerId is returned.
			return new ServiceResponseObj(Responses.CODE500_INTERNAL_ERROR);
		}

		if (log.isDebugEnabled())
			log.debug("Job id: " + details.getFullName()
					+ " scheduled with Trigger: " + aTrigger.getFullName()
					+ " Details: " + timer.toString());

		ServiceResponseObj response = new ServiceResponseObj(
				Responses.CODE200_OK);
		// The caller gets only the trigger name. removeTimer pairs it with the group
		// REACTOR_TRIGGERS to find the trigger again.
		response.setReturnValue("timerId",
				aTrigger.getName());

		return response;
	}

	// end addTimer
	public ServiceResponseObj removeTimer(ServiceRequestObj request) {
		if (log.isDebugEnabled())
			log.debug("Remove Timer request = " + request.toString());

		String id = (String) request.getParameter(
				"timerId", String.class);

		// A missing timerId and an empty one both answer 404, each with its own message.
		if (id == null)
			return new ServiceResponseObj(
					Responses.CODE404_BAD_PARAMETERS,
					"timerId missing from request");

		if (id.length() == 0)
			return new ServiceResponseObj(
					Responses.CODE404_BAD_PARAMETERS,
					"empty timerId in request");

		try {
			// Unscheduling by trigger name also lets Quartz drop a non-durable job left with no
			// triggers. An id that matches no trigger answers 420, which ProcessStateChange takes
			// for a timer that already expired.
			if (!quartzScheduler.unscheduleJob(id, "REACTOR_TRIGGERS"))
				return new ServiceResponseObj(Responses.CODE420_NOT_FOUND, "no timer " + id);

		} catch (SchedulerException e) {
			log
					.error(
							Localizer
									.localize("LsBpmErrors",
											"error.removeTimer.txt"),
							e);
			return new ServiceResponseObj(Responses.CODE500_INTERNAL_ERROR);
		}

		return new ServiceResponseObj(Responses.CODE200_OK);
	}

	// end removeTimer
	public ServiceResponseObj removeAllTimers(ServiceRequestObj request) {
		log.info("Removing all timers...");
		try {
			// The trigger names are listed once, then each one is unscheduled in turn. The boolean
			// from unscheduleJob is not checked, so a trigger that disappears between listing and
			// removal does not stop the loop. An exception partway through answers 500, with the
			// earlier triggers already removed.
			String[] triggerNames = quartzScheduler
					.getTriggerNames("REACTOR_TRIGGERS");
			for (int i = 0; i < triggerNames.length; i++) {
				String triggerName = triggerNames[i];
				quartzScheduler.unscheduleJob(triggerName,
						"REACTOR_TRIGGERS");
			}
		} catch (SchedulerException e) {
			log.error(Localizer.localize("LsBpmErrors",
					"error.unscheduelAllTriggers.txt"), e);
			return new ServiceResponseObj(Responses.CODE500_INTERNAL_ERROR);
		}

		return new ServiceResponseObj(Responses.CODE200_OK);
	}

	/**
	 * Not yet implemented
	 */
	public ServiceResponseObj pauseTimer(ServiceRequestObj request) {
		// Always answers 501, whatever the request holds.
		return new ServiceResponseObj(Responses.CODE501_NOT_IMPLEMENTED);
	}

	/**
	 * Not yet implemented
	 */
	public ServiceResponseObj resumeTimer(ServiceRequestObj request) {
		return new ServiceResponseObj(Responses.CODE501_NOT_IMPLEMENTED);
	}

	/**
	 * Ping
	 */
	public ServiceResponseObj ping(ServiceRequestObj request) {
		if (log.isDebugEnabled())
			log.debug("Scheduler ping...pong");
		
		if (log.isDebugEnabled())
			log.debug("RequestHandler classloader is: " 
				+ getClass().getClassLoader());
		
		if (quartzScheduler == null)
			return new ServiceResponseObj(Responses.CODE502_SERVICE_NOT_INITIALIZED);

		try {
			// isPaused serves only as a probe and its result is discarded. A SchedulerException
			// answers 420 instead of 500.
			quartzScheduler.isPaused();
		} catch (SchedulerException e) {
			return new ServiceResponseObj(Responses.CODE420_NOT_FOUND);
		}

		return new ServiceResponseObj(Responses.CODE200_OK);
	}

	/**
	 * Add Calendar
	 */
	public ServiceResponseObj addCalendar(ServiceRequestObj request) {
		// The proxy itself supplies the calendar's name and whether an existing calendar of that
		// name is replaced.
		QuartzCalendarProxy calendar = (QuartzCalendarProxy) request
				.getParameter("calendar",
						QuartzCalendarProxy.class);

		String name = calendar.getCalendarName();
		boolean replace = calendar.getReplaceExistingCalendar();

		try {
			// The final true asks Quartz to update triggers that already refer to this calendar.
			quartzScheduler.addCalendar(name, calendar, replace, true);
		} catch (SchedulerException e) {
			log.error(Localizer.localize("LsBpmErrors",
					"error.addCalendar.txt"), e);
			return new ServiceResponseObj(Responses.CODE500_INTERNAL_ERROR);
		}

		if (log.isDebugEnabled())
			log.debug("Added calendar: " + name + " as class "
					+ calendar.getClass().getName());

		return new ServiceResponseObj(Responses.CODE200_OK);
	}

	/**
	 * Get Calendar
	 */
	public ServiceResponseObj getCalendar(ServiceRequestObj request) {
		String name = (String) request.getParameter(
				"name", String.class);
		try {
			Calendar cal = quartzScheduler.getCalendar(name);
			// The response is built empty and its code is set afterwards. An unknown name answers
			// 420, and a found calendar answers 200 with the calendar under the key calendar.
			ServiceResponseObj response = new ServiceResponseObj();
			if (cal == null) {
				response.setCodeNumber(Responses.CODE420_NOT_FOUND);
			} else {
				response.setCodeNumber(Responses.CODE200_OK);
				response.setReturnValue(
						"calendar", cal);
			}
			return response;
		} catch (SchedulerException e) {
			log.error(Localizer.localizeWithParams(
					"LsBpmErrors",
					"error.getCalendar.fmt", name), e);
			return new ServiceResponseObj(Responses.CODE500_INTERNAL_ERROR);
		}
	}

	/**
	 * Remove Calendar
	 */
	public ServiceResponseObj removeCalendar(ServiceRequestObj request) {
		// Only the proxy's name is used here.
		QuartzCalendarProxy calendar = (QuartzCalendarProxy) request
				.getParameter("calendar",
						QuartzCalendarProxy.class);

		String name = calendar.getCalendarName();

		try {
			// The boolean from deleteCalendar is not checked, so removing a name that is not
			// registered still answers 200.
			quartzScheduler.deleteCalendar(name);
		} catch (SchedulerException e) {
			log.error(Localizer.localizeWithParams(
					"LsBpmErrors",
					"error.remove Calendar.fmt", name), e);
			return new ServiceResponseObj(Responses.CODE500_INTERNAL_ERROR);
		}
		return new ServiceResponseObj(Responses.CODE200_OK);
	}

}
