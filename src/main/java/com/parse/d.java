package com.parse;

import com.parse.boltsinternal.Continuation;
import com.parse.boltsinternal.Task;

/**
 * Generic Continuation implementation that takes two arguments. The first is
 * of type {@code CachedCurrentInstallationController} and the second is of type
 * {@code ParseInstallation} and executes the work specified by the {@code id}
 * constant.
 * <p>
 */
public final class d implements Continuation {

    /**
     * Both stored values reach either branch in the same order, controller first and installation
     * second.
     */
    public final CachedCurrentInstallationController b;
    public final ParseInstallation c;
    public final int a;

    public d(CachedCurrentInstallationController controller, ParseInstallation installation, int id) {
        this.a = id;
        this.b = controller;
        this.c = installation;
    }
    
    @Override
    public Object then(Task task) {
        // Id 0 selects c. Any other id, including 1, selects b.
        switch (a) {
            case 0:
                return CachedCurrentInstallationController.c(this.b, this.c, task);
            default:
                return CachedCurrentInstallationController.b(this.b, this.c, task);
        }
    }
    
}
