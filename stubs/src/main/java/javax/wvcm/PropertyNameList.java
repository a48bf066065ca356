/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package javax.wvcm;

public class PropertyNameList {
	/** The stand-in's resources always read all their properties, so the names are not kept. */
	public PropertyNameList(PropertyNameList.PropertyName[] names) {
	}

	public static class PropertyName {
		private final String name;

		private PropertyName(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}

		public static final PropertyNameList.PropertyName CONTENT_LENGTH = new PropertyName("getcontentlength");

		public static final PropertyNameList.PropertyName CONTENT_TYPE = new PropertyName("getcontenttype");

		public static final PropertyNameList.PropertyName DISPLAY_NAME = new PropertyName("displayname");

		public static final PropertyNameList.PropertyName LAST_MODIFIED = new PropertyName("getlastmodified");
	}
}
