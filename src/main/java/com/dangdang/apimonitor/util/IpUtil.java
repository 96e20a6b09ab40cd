package com.dangdang.apimonitor.util;

import com.dangdang.apimonitor.logging.Log;
import com.dangdang.apimonitor.logging.LogFactory;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IpUtil {

	private static final Log log = LogFactory.getLog(IpUtil.class);

	private static final String LOOPBACK_IP = "127.0.0.1";

	/**
	 * 获取本机IP地址：取已启用网卡上第一个非回环的IPv4地址，没有时返回127.0.0.1
	 */
	public static String getHostIp() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				if (!networkInterface.isUp() || networkInterface.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			log.warn("apimonitor api: 获取本机IP地址失败，使用" + LOOPBACK_IP + ": " + e);
		}
		return LOOPBACK_IP;
	}
}
