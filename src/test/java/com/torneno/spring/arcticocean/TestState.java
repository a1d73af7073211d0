/*
 * The tests call reset from their @Before and @After methods. It cancels background and ad load
 * jobs, empties caches and lists, and restores the default server and flags.
 */
package com.torneno.spring.arcticocean;

import app.ads.placement.AdPlacement;
import app.anr.AnrWatcher;
import app.lifecycle.SceneTransition;
import app.qualalin.ConnectionState;
import app.qualalin.SelectedServer;
import app.qualalin.ServerRepository;
import app.vpn.viewmodel.MainViewModel;
import config.PrefsState;

/** Puts back the static state that the app keeps across a test. */
public final class TestState {
    public static void reset() {
        SceneTransition.mainActivityCreated = false;
        SceneTransition.isColdStart = true;
        // Cancelled before being dropped so it cannot finish inside the next test.
        if (SceneTransition.backgroundJob != null) {
            SceneTransition.backgroundJob.cancel(null);
        }
        SceneTransition.backgroundJob = null;
        SceneTransition.startedActivityCount = 0;
        SceneTransition.activities.clear();
        // Each ad placement keeps its own load job, cache and last show time.
        for (AdPlacement placement : AdPlacement.values()) {
            if (placement.getLoadJob() != null) {
                placement.getLoadJob().cancel(null);
            }
            placement.setLoadJob(null);
            placement.getAdCacheList().clear();
            placement.setLastShowTime(0L);
        }
        // Tests swap the selected server, so the default is restored here.
        SelectedServer.selected = ServerRepository.INSTANCE.getDefaultServer();
        MainViewModel.Companion.setSuppressUpdates(false);
        MainViewModel.disconnectFromUser = false;
        PrefsState.restricted = false;
        u3.a_2.disabled.clear();
        AnrWatcher.INSTANCE.setLastStack("");
    }
}
