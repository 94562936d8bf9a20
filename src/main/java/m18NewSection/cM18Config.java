package m18NewSection;

/** Address roots of the older news screens: article files, images, video thumbnails and push articles. */
public class cM18Config {

	/** Articles of a section day: root + date + "/article/" + id + ".js". */
	public static String m_HeaderPathForNewsSection = "http://news.example/cnt/utf8/content/";

	public static String m_HeaderPathForImg = "http://news.example/img/";

	public static String m_VdoImgHeader = "http://news.example/vdoimg/";

	/** Push articles: root + "brknews/js/push/" + id + ".js". */
	public static String m_headerPush = "http://news.example/";

	public static String m_contentPush = "http://news.example/";
}
