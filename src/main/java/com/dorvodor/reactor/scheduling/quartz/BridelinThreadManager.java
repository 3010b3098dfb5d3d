package com.dorvodor.reactor.scheduling.quartz;

import com.dorvodor.i18n.Localizer;
import com.bridelin.workflow.scheduling.QuartzConfiguration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

public class BridelinThreadManager extends ThreadManager {
	private static Log log = LogFactory.getLog(BridelinThreadManager.class);

	protected Exception initFailed = null;

	private static Scheduler scheduler = null;

	private static Object schedulerLock = new Object();

	/**
	 * 
	 * Shutting down the scheduler without waiting for running jobs to finish
	 */
	public void destroy() {
		// The scheduler is static and shared by every instance, so one lock guards both init and
		// shutdown.
		synchronized (schedulerLock) {
			if (log.isDebugEnabled())
				log.debug("Stopping Quartz ...");

			try {
				if (scheduler != null) {
					// Passing false returns at once without waiting for running jobs. The static
					// reference is kept after shutdown.
					scheduler.shutdown(false);
				}
			} catch (SchedulerException se) {
				initFailed = se;
				log.error(Localizer.localize("LsBpmErrors",
						"error.stopScheduler.txt"), se);
			}
		}
	}

	public void init() {
		synchronized (schedulerLock) {
			// As of now it doesn't matter if we get called more than once because
			// we are going to re-read the Quartz configuration each time

			if (log.isDebugEnabled())
				log.debug("Intitializing Quartz ...");

			try {
				StdSchedulerFactory factory = new StdSchedulerFactory(
						new QuartzConfiguration());

				// Each call replaces the shared reference. The factory may hand back an existing
				// scheduler of the same name.
				scheduler = factory.getScheduler();
			} catch (SchedulerException se) {
				// The failure is stored rather than thrown, so callers must check initFailed.
				initFailed = se;
				log.error("Error getting reference to the quartz scheduler", se);
			}
		}
	}

}
