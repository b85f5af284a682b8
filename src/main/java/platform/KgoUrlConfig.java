package platform;

import app.entrypoint.EntryPointDependencies;
import app.entrypoint.EntryPointDependenciesImpl;
import diagnostics.ParseEventReporter;
import welbemex.tordelor.application.TordelorApplication;

/**
 * Process-wide start-up settings: the factory TordelorApplication builds its dependency graph
 * with, and the event reporter shared by the loggers.
 */
public final class KgoUrlConfig {
    public interface ComponentFactory {
        EntryPointDependencies create(TordelorApplication application);
    }

    /**
     * Builds the application's one dependency graph.
     */
    public static ComponentFactory COMPONENT_FACTORY = EntryPointDependenciesImpl::new;

    /**
     * Guards eventReporter, so at most one reporter is created.
     */
    public static final Object EVENT_REPORTER_LOCK = new Object();

    public static ParseEventReporter eventReporter;

    private KgoUrlConfig() {
    }
}
