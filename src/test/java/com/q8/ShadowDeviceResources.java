package com.q8;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part of a resource lookup by name: a device drops one leading '@' from the name
 * ("@drawable/ids_shop"), the host's lookup does not, so this shadow does it before the real one.
 */
@Implements(Resources.class)
public class ShadowDeviceResources extends ShadowResources {
	@RealObject
	private Resources resources;

	@Implementation
	protected int getIdentifier(String name, String defType, String defPackage) {
		if (name != null && name.startsWith("@")) {
			name = name.substring(1);
		}
		return reflector(ResourcesReflector.class, resources).getIdentifier(name, defType, defPackage);
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		int getIdentifier(String name, String defType, String defPackage);
	}
}
