/*
 * A banner view that, after destroy, calls a no-argument method named sortChildren found by
 * reflection anywhere in its class chain. Any exception from destroy or from that call is printed
 * and swallowed.
 */
package com.cc.promote.ads;

import android.content.Context;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.lang.reflect.Method;

/**
 * Invokes the SDK's sortChildren method, if present, after destroy.
 */
public class ReflectiveBannerAd extends AdView {
	
	private Method sortChildrenMethod;

	public ReflectiveBannerAd(Context context, String placementId, AdSize adSize) {
		super(context, placementId, adSize);
		
		// The lookup runs once, at construction; the field stays null when no class below Object
		// declares the method.
		sortChildrenMethod = findDeclaredMethod(this, "sortChildren");
	}
	
	@Override
	public void destroy() {
		try {
			super.destroy();
			if (sortChildrenMethod != null) {
				sortChildrenMethod.setAccessible(true);
				sortChildrenMethod.invoke(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static Method findDeclaredMethod(Object instance, String name) {
        Method method = null;
        Class<?> cls = instance.getClass();
        // getDeclaredMethod sees private methods of one class only, so the search climbs
        // superclasses, stopping before Object.
        while (cls != Object.class) {
            try {
                method = cls.getDeclaredMethod(name);
                break;
            } catch (Exception e) {
                cls = cls.getSuperclass();
            }
        }
        return method;
    }

}
