package com.dangdang.apimonitor.util;

public class StringUtils {

	/**
	 * 取URL中的主机部分，例如http://price.example:8080/priceapi/query得到price.example；
	 * 没有主机部分的URL（如priceapi/query）返回null
	 */
	public static String getHostFromUrl(String url) {
		if (url == null) {
			return null;
		}
		int start = url.indexOf("://");
		if (start < 0) {
			return null;
		}
		start += 3;
		int end = start;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		// 去掉用户信息和端口；IPv6地址的方括号内的冒号不是端口
		String authority = url.substring(start, end);
		String host = authority.substring(authority.lastIndexOf('@') + 1);
		int colon = host.lastIndexOf(':');
		if (colon > host.lastIndexOf(']')) {
			host = host.substring(0, colon);
		}
		return host.length() > 0 ? host : null;
	}
}
