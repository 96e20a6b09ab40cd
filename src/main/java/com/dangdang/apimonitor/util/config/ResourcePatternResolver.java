package com.dangdang.apimonitor.util.config;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * 按Ant风格的模式查找文件：“**”匹配任意层目录（可以是零层），“*”匹配一个名字中的任意字符，“?”匹配一个字符。
 * 以“classpath:”开头的模式在类路径上每个目录下匹配，jar等不是目录的根被跳过；其他模式在当前工作目录下匹配。
 */
public class ResourcePatternResolver {

	private static final String CLASSPATH_PREFIX = "classpath:";

	/**
	 * 返回匹配的文件：各根按类路径顺序，每个根内按相对路径排序
	 */
	public File[] getResources(String pattern) throws IOException, URISyntaxException {
		List<File> roots = new ArrayList<File>();
		if (pattern.startsWith(CLASSPATH_PREFIX)) {
			pattern = pattern.substring(CLASSPATH_PREFIX.length());
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			if (classLoader == null) {
				classLoader = ResourcePatternResolver.class.getClassLoader();
			}
			// getResources("") lists the classpath roots that are folders; other roots, such as
			// in-memory class loaders, are skipped by their protocol.
			Enumeration<URL> urls = classLoader.getResources("");
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					roots.add(new File(url.toURI()));
				}
			}
		} else {
			roots.add(new File("."));
		}

		Pattern regex = toRegex(pattern);
		List<File> result = new ArrayList<File>();
		for (File root : roots) {
			Map<String, File> matches = new TreeMap<String, File>();
			collect(root, "", regex, matches);
			result.addAll(matches.values());
		}
		return result.toArray(new File[result.size()]);
	}

	private static void collect(File dir, String path, Pattern regex, Map<String, File> matches) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			String childPath = path + child.getName();
			if (child.isDirectory()) {
				collect(child, childPath + "/", regex, matches);
			} else if (regex.matcher(childPath).matches()) {
				matches.put(childPath, child);
			}
		}
	}

	private static Pattern toRegex(String pattern) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (pattern.startsWith("**/", i)) {
				sb.append("(.*/)?");
				i += 2;
			} else if (pattern.startsWith("**", i)) {
				sb.append(".*");
				i++;
			} else if (c == '*') {
				sb.append("[^/]*");
			} else if (c == '?') {
				sb.append("[^/]");
			} else {
				sb.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(sb.toString());
	}
}
