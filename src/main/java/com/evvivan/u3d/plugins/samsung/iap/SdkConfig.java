package com.evvivan.u3d.plugins.samsung.iap;

/**
 * Handed in by Unity and only stored by the agent.
 */
class SdkConfig {
}
