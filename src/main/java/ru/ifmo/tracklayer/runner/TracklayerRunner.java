/*
 * Starts a standalone UniMod model engine that drives the tracklayer and screen controlled objects
 * from their two event providers, then keeps the main thread alive until the root state machine
 * finishes. run builds anonymous managers that map ids to instances held in their fields, creates
 * the engine with a queued handler and Model1EventProcessor, attaches a logging listener and an
 * exit listener, starts the engine, and polls the exit flag. Any exception during setup or waiting
 * is printed and run simply returns.
 */
package ru.ifmo.tracklayer.runner;

import com.evelopers.common.exception.CommonException;
import com.evelopers.unimod.runtime.AbstractEventProcessorListener;
import com.evelopers.unimod.runtime.ControlledObject;
import com.evelopers.unimod.runtime.ControlledObjectsManager;
import com.evelopers.unimod.runtime.EventProvider;
import com.evelopers.unimod.runtime.EventProvidersManager;
import com.evelopers.unimod.runtime.ModelEngine;
import com.evelopers.unimod.runtime.QueuedHandler;
import com.evelopers.unimod.runtime.StateMachineConfig;
import com.evelopers.unimod.runtime.StateMachinePath;
import com.evelopers.unimod.runtime.context.StateMachineContext;
import com.evelopers.unimod.runtime.logger.SimpleLogger;

import org.apache.commons.logging.LogFactory;

import ru.ifmo.tracklayer.co.Screen;
import ru.ifmo.tracklayer.co.Tracklayer;
import ru.ifmo.tracklayer.ep.ScreenEventProvider;
import ru.ifmo.tracklayer.ep.TracklayerEventProvider;

public class TracklayerRunner {

    public static void main(String[] args) {
        new TracklayerRunner().run();
    }

    private void run() {
        try {
            // Each controlled object is created once with the manager, so every lookup of the same
            // id returns the same instance and its state.
            ControlledObjectsManager comgr = new ControlledObjectsManager() {
                Tracklayer tracklayer = new Tracklayer();
                Screen screen = new Screen();

                public void init(ModelEngine modelEngine) {
                }

                public void dispose() {
                }

                public ControlledObject getControlledObject(String coId) {
                    // "o1" resolves to the tracklayer and "o2" to the screen; any other id yields
                    // null.
                    if (coId.equals("o1")) {
                        return tracklayer;
                    }
                    else if (coId.equals("o2")) {
                        return screen;
                    }
                    return null;
                }
            };
            ModelEngine engine = ModelEngine.createStandAlone(new QueuedHandler(),
                new Model1EventProcessor(), comgr, new EventProvidersManager() {

                ScreenEventProvider screenProvider = new ScreenEventProvider();
                TracklayerEventProvider tracklayerProvider = new TracklayerEventProvider();

                // Both providers receive the engine here so they can feed it events; they are
                // disposed in the same order.
                public void init(ModelEngine modelEngine) throws CommonException {
                    screenProvider.init(modelEngine);
                    tracklayerProvider.init(modelEngine);
                }

                public void dispose() {
                    screenProvider.dispose();
                    tracklayerProvider.dispose();
                }

                public EventProvider getEventProvider(String epId) {
                    // "ep1" is the screen provider and "ep2" the tracklayer provider; unknown ids
                    // give null.
                    if (epId.equals("ep1")) {
                        return screenProvider;
                    }
                    else if (epId.equals("ep2")) {
                        return tracklayerProvider;
                    }
                    return null;
                }
            });
            engine.getEventProcessor().addEventProcessorListener(new SimpleLogger(LogFactory.getLog(
                SimpleLogger.class)));
            // Exit when main sm reached the final state
            ExitListener listener = new ExitListener();
            // Registered before start so the final-state callback cannot be missed.
            engine.getEventProcessor().addEventProcessorListener(listener);

            engine.start();

            // Polls every 10 ms; once the flag is set, run returns and main ends.
            while (!listener.done) {
                Thread.sleep(10);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    private class ExitListener extends AbstractEventProcessorListener {

        /**
         * Volatile so the value written in the callback is seen by the polling loop in run.
         */
        private volatile boolean done;

        public void stateMachineCameToFinalState(StateMachineContext smContext,
                                                 StateMachinePath smPath, StateMachineConfig config) {
            // Only the root machine ends the program; nested machines reaching their final states
            // are ignored.
            if (smPath.isRoot()) {
                done = true;
            }
        }
    }
}
