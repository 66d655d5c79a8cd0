package tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.StringTokenizer;

public class preloader {

	public static void main(String[] args) {

		try {
			String jardir = findJarDirectory("DVDAttache_guarded.jar");
			String mainclass = null;

			if (jardir == null) {
				System.err.println("Unable to locate DVDAttache_guarded.jar in CLASSPATH");
				return;
			}
			
			String guardedjar = jardir + "/DVDAttache_guarded.jar"; 
				
			// check to see if the "upgrade" is waiting to be installed
			String guardedjarupgrade = jardir + "/DVDAttache_guarded.jar.tmp";
			File f = new File(guardedjarupgrade);
			if (f.exists()) {
				System.out.println("Installing upgrade");
				String guardedjarbackup = jardir + "/DVDAttache_guarded.jar.bak";
				unlink(guardedjarbackup);
			
				// move the existing DVDAttache_guarded.jar to DVDAttache_guarded.jar.bak
				if (!copyfile(guardedjar, guardedjarbackup)) {
					System.err.println("Upgrade failed -- cannot rename " + guardedjar + " to " + guardedjarbackup);
				} else {
					// Only reached once a backup exists, so a failed copy below can put the
					// old jar back from the .bak file.
					unlink(guardedjar);
					// Now fiddle with *.tmp and put it into place
					if (!copyfile(guardedjarupgrade, guardedjar)) {
						System.err.println("Upgrade failed -- cannot rename " + guardedjarupgrade + " to " + guardedjar);
						copyfile(guardedjarbackup, guardedjar);
					} else {
						// The .tmp file is removed only after a successful copy, so a failed
						// install is retried on the next start.
						unlink(guardedjarupgrade);
					}				
				}
			}			
			
			// Loaded by name after the upgrade step, so this class references nothing from the
			// guarded jar before it is replaced.
			Class c = Class.forName("com.dvdattache.MainFrame");
			Object o = c.newInstance();
			Method mshow = c.getMethod("show", new Class[0]);
			mshow.invoke(o, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static boolean copyfile(String srFile, String dtFile) {
		try {
			System.out.println("copying " + srFile + " to " + dtFile);
			File f1 = new File(srFile);
			File f2 = new File(dtFile);
			try (FileInputStream in = new FileInputStream(f1);

				//For Overwrite the file.
				FileOutputStream out = new FileOutputStream(f2)) {

				byte[] buf = new byte[20000];
				int len;
				while ((len = in.read(buf)) > 0){
					out.write(buf, 0, len);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static boolean unlink(String file) {
		File f = new File(file);
		return f.delete();
	}
	
	private static Properties getUserProps() {
		String propspath = "";
		Properties props = new Properties();
		try {
			String os = System.getProperty("os.name");
			String homedir = System.getProperty("user.home");
			if (os.indexOf("Mac") != -1) { // OS X or OS 9
				propspath = homedir + "/Library/Preferences/dvdattache.properties";
			} else if (os.startsWith("Windows")) { // Windows
				propspath = homedir + "/.dvdattache/dvdattache.properties";
			} else { // Everything else
				propspath = homedir + "/.dvdattache/dvdattache.properties";
			}
			FileInputStream fin = new FileInputStream(propspath);
			props.load(fin);
			fin.close();
		} catch (Exception e) {
			System.err.println("Error retrieving user props : " + e.toString());
		}

		// On any read error the returned Properties is empty rather than null.
		return props;
	}
	

	
    public static String findJarDirectory(String jarname) {

        String classpath = System.getProperty("java.class.path");
        StringTokenizer st = new StringTokenizer(classpath, 
			System.getProperty("path.separator"));
		jarname = jarname.toLowerCase();
		
		while (st.hasMoreElements()) {
			String p = (String)st.nextElement();
			if (p.toLowerCase().endsWith(jarname)) {
				// Drops the jar name plus one separator character, so
				// "/opt/app/DVDAttache_guarded.jar" gives "/opt/app", and the bare jar name
				// gives ".". Matching ignores case.
				return (p.length() == jarname.length() ? "." : p.substring(0, p.length() - jarname.length() - 1));
			}
		}
		return null;
    }		

}
