/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package javax.wvcm;

public class WvcmException extends Exception {
	private final WvcmException.ReasonCode reasonCode;

	public WvcmException(String message, WvcmException.ReasonCode reasonCode) {
		super(message);
		this.reasonCode = reasonCode;
	}

	public WvcmException.ReasonCode getReasonCode() {
		return reasonCode;
	}

	public static final class ReasonCode {
		private final String name;

		private ReasonCode(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}

		public static final WvcmException.ReasonCode FORBIDDEN = new ReasonCode("FORBIDDEN");

		public static final WvcmException.ReasonCode NOT_FOUND = new ReasonCode("NOT_FOUND");

		public static final WvcmException.ReasonCode RESOURCE_ALREADY_EXISTS_AT_LOCATION = new ReasonCode("RESOURCE_ALREADY_EXISTS_AT_LOCATION");

		public static final WvcmException.ReasonCode UNAUTHORIZED = new ReasonCode("UNAUTHORIZED");
	}
}
