package com.chinamobile.ots.saga.synccases.listener;

import com.chinamobile.ots.saga.synccases.entity.listener.SynccasesEntityObserver;

/**
 * What SynccasesWrapper hands to the sync entity: the entity's observer callbacks.
 */
public interface SynccasesResultListener extends SynccasesEntityObserver {
}
