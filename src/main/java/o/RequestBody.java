/*
 * Base for request bodies; each subclass shown here turns its fields into JSON text bytes.
 */
package o;

import java.io.Serializable;

/**
 * 请求内容
 */
public abstract class RequestBody implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract byte[] toBytes();
}
