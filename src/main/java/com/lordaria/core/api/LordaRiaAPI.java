package com.lordaria.core.api;

import com.lordaria.core.service.PunishmentService;

/**
 * What other plug-ins get from LordaRiaProvider.get().
 */
public interface LordaRiaAPI {

    /**
     * Its ban and mute calls return futures that complete on the service's executor.
     */
    PunishmentService getPunishmentService();
}
