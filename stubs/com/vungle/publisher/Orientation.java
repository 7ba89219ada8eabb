// Stand-in for the Vungle ad SDK's orientation setting, which the real SDK supplies; not the SDK's code.
package com.vungle.publisher;

public enum Orientation {
	matchVideo, autoRotate
}
