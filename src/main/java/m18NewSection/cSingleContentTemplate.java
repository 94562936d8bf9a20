package m18NewSection;

import com.zentetec.on.UI.CNewsContentForm;

/** One article of a related-news list (extras "section", "url", "index", "count"); CNewsContentForm shows it. */
public class cSingleContentTemplate extends CNewsContentForm {
}
