import com.dangdang.apimonitor.ApiElapsed;
import com.dangdang.apimonitor.MonitorFactory;

/**
 * 示例：发送一条provider端和一条consumer端的API消耗信息。
 * 配置由默认的配置文件名在类路径上找到：本目录在类路径上，其中的apimonitor.properties指向本机的agent和注册中心。
 */
public class MonitorExample {

	public static void main(String[] args) throws InterruptedException {
		// provider端：本系统提供的API被调用一次
		ApiElapsed provider = new ApiElapsed(7, 42, "priceapi/query");
		provider.setResponseTime(35);
		provider.setTraficSize(2048);
		MonitorFactory.getInstance().sendApiElapsed(provider);

		// consumer端：本系统调用了其他系统的API，系统编号和API编号从注册中心的API列表补全
		ApiElapsed consumer = new ApiElapsed("http://price.example:8080/priceapi/query");
		consumer.setStatType(ApiElapsed.STAT_TYPE.consumer);
		consumer.setResponseTime(80);
		consumer.setSuccessFlag(false);
		MonitorFactory.getInstance().sendApiElapsed(consumer);

		// 上报由线程池异步发送，线程池的线程不是守护线程：稍等后退出
		Thread.sleep(1000);
		System.exit(0);
	}
}
