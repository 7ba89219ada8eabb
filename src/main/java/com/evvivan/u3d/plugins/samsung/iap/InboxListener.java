package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Only stored by the agent.
 */
interface InboxListener {
}
