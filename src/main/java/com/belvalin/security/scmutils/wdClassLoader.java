/*
 * Loads classes from .class files under baseDir and reloads a class when its file's modification
 * time changes. findClass maps a name to a file path and keeps that path in filenameList, then
 * reads the file's lastModified. When that time matches the entry in cacheList, it returns the
 * cached Class. Otherwise it reads the bytes and defines the class, in this loader on the first
 * load and in a new loader once the time has changed. findResource falls back to a file URL under
 * baseDir.
 */
package com.belvalin.security.scmutils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

public class wdClassLoader extends ClassLoader {

	/**
	 * Pairs a defined Class with the file time it was loaded at, so findClass can tell when the
	 * file has changed.
	 */
	class ClassStore {

		public long modTime;
		public Class cls;

		public ClassStore() {

			modTime = 0;
			cls = null;
		}

		public ClassStore(long modTime, Class cls) {
			this.modTime = modTime;
			this.cls = cls;
		}
	}

	private Hashtable cacheList = new Hashtable();
	private Hashtable filenameList = new Hashtable();
	private String baseDir;

	public wdClassLoader(ClassLoader parent, String inBaseDir) {
		super(parent);
		baseDir = inBaseDir;
	}

	/**
	 * Calls findClass directly, so baseDir is searched without asking the parent loader first, and
	 * a changed file yields a new Class.
	 */
	public Class wdLoadClass(String name) throws ClassNotFoundException {
		return findClass(name);
	}

	@Override
	protected Class findClass(String name) throws ClassNotFoundException {
		ClassStore cs;
		Class cls;
		String classFile;
		classFile = (String) filenameList.get(name);
		if (classFile == null) {
			classFile = getClassFile(name);
			filenameList.put(name, classFile);
		}
		File f = new File(classFile);
		long time = f.lastModified();
		// File.lastModified returns 0 when the file is missing or cannot be read, and that case is
		// reported as class not found.
		if (time == 0) {
			throw new ClassNotFoundException(name + ':' + classFile);
		}
		cs = (ClassStore) cacheList.get(name);
		if (cs == null) {
			cls = selfLoadClass(name, classFile);
			// Only the first load defines the class in this loader itself. Later reloads come from
			// the fresh loaders in the next branch.
			cacheList.put(name, new ClassStore(time, cls));
		} else if (time != cs.modTime) {
			// class file changed on disk: reload it through a fresh loader, because one loader
			// can define a name only once
			cls = new wdClassLoader(getParent(), baseDir).selfLoadClass(name, classFile);
			cacheList.remove(name);
			cacheList.put(name, new ClassStore(time, cls));
		} else {
			cls = cs.cls;
		}
		return cls;
	}

	private Class selfLoadClass(String name, String classFile)
			throws ClassNotFoundException {
		byte[] bytes = loadClassBytes(name, classFile);
		Class theClass = defineClass(name, bytes, 0, bytes.length);
		if (theClass == null) {
			throw new ClassFormatError();
		}
		return theClass;
	}

	private byte[] loadClassBytes(String className, String classFile)
			throws ClassNotFoundException {
		try {
			RandomAccessFile f = new RandomAccessFile(classFile, "r");
			byte[] b = new byte[(int) f.length()];
			f.read(b);
			f.close();
			return b;
		} catch (IOException e) {
			// Any I/O failure becomes a ClassNotFoundException that carries only the class name.
			throw new ClassNotFoundException(className);
		}
	}

	private String getClassFile(String name) {
		StringBuffer sb = new StringBuffer(baseDir);
		// The path is baseDir, a separator, the converted name and then .class. For example,
		// baseDir /opt/x with converted name a/b/C gives /opt/x/a/b/C.class.
		String s = StringUtils.replaceAll(name, ".", File.separator);
		sb.append(File.separator);
		sb.append(s);
		sb.append(".class");
		return sb.toString();
	}

	@Override
	protected URL findResource(String name) {
		URL url;
		try {
			url = super.findResource(name);
			if (url == null) {
				// When the parent lookup gives null, this falls back to a file URL under baseDir.
				// The resource name is a path already, so it is used as it is.
				url = new URL("file:///" + converName(name));
			}
		} catch (MalformedURLException e) {
			// A URL that cannot be formed makes the lookup report no resource instead of throwing.
			url = null;
		}
		return url;
	}

	private String converName(String name) {
		StringBuffer sb = new StringBuffer(baseDir);
		sb.append(File.separator + name);
		return sb.toString();
	}
}
