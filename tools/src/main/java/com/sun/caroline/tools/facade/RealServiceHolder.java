package com.sun.caroline.tools.facade;

/**
 * Describes a backend of a virtual service as an address, a port and a weight. The port defaults
 * to 80 and the weight to 0.
 */
public class RealServiceHolder {

	private InternalAddressResource addr;
	private int weight;
	private int port;

	public RealServiceHolder() {
		super();
		addr = null;
		weight = 0;
		port = 80;
	}

	public void setInternalAddress(InternalAddressResource addr) {
		this.addr = addr;
	}

	public InternalAddressResource getInternalAddress() {
		return addr;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getWeigth() {
		return weight;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	/**
	 * We define two real services as equal if and only if they point to the
	 * same address, port and weight combination.
	 * 
	 * @param o
	 * @return True if this equals o, false otherwise
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RealServiceHolder)) {
			return false;
		} else {
			RealServiceHolder other = (RealServiceHolder) o;
			return (addr == null ? other.addr == null : addr.equals(other.addr)) && port == other.port
			        && weight == other.weight;
		}
	}

	/**
	 * @return The hash code for this RealServiceHolder
	 */
	@Override
	public int hashCode() {
		// XOR of the parts means that swapping port and weight values gives the same hash, which
		// is allowed but causes collisions.
		final int nullHashCode = "null".hashCode();
		return (addr != null ? addr.hashCode() : nullHashCode) ^ port ^ weight;
	}
}
