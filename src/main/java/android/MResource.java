/*
 * Looks up an integer resource id at runtime by reflecting over the app's generated R class,
 * returning 0 when the nested class or field is missing or any reflection step throws.
 */
package android;

import android.content.Context;

public class MResource {
	
	public static int getIdByName(Context context,String className, String name) {
        String packageName = context.getPackageName();
		int id = 0;
		try {
			Class<?>[] cls = Class.forName(packageName + ".R").getClasses();
	        Class<?> desireClass = null;
	        for (int i = 0; i < cls.length; i++) {
	            // Nested class names have the form "pkg.R$layout", so the part after '$' is
	            // compared with className.
	            if (cls[i].getName().split("\\$")[1].equals(className)) {
	                desireClass = cls[i];
	                break;
	            }
	        }
	        if (desireClass != null) {
	            id = desireClass.getField(name).getInt(desireClass);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
}
