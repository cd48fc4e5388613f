/*
 * Allocates, looks up and releases a named external network address in the grid. The
 * NetworkAddress handle is cached for getAddress and delete. When the name is taken and strict
 * mode is off, create adopts the existing address. update is not supported and always throws
 * UnsupportedOperationException.
 */
package com.sun.caroline.tools.facade;

import com.sun.caroline.platform.DuplicateNameException;
import com.sun.caroline.platform.NetworkAddress;

import java.io.IOException;
import java.text.MessageFormat;

public class ExternalAddressResource
	extends GridResource {

	private NetworkAddress addr;
		
	/**
	 * @precondition none
	 * @result indicates existence in the grid
	 */
	@Override
	public boolean exists()
		throws IOException {
		super.checkState();
		// Always queries the grid and replaces the cached handle, even when one is already held.
		retrieveInternal();
		return addr != null;
	}

	/**
	 * @precondition none
	 * @postcondition sets external address
	 */
	@Override
	public void create()
		throws DuplicateNameException, IOException {
		super.checkState();
		try {
			addr = grid.allocateExternalAddress(name);
			output(MessageFormat.format("created new external address {0}:{1}",
									  name, addr.getAddress()));
		} catch (DuplicateNameException e) {
			if (strict) {
				throw e;
			} else {
				// Non-strict mode adopts an already allocated address with this name; there is no
				// configuration to reconcile.
				retrieveInternal();
				if (addr == null) {
					throw new IOException(MessageFormat.format("unable to create or retrieve external address: {0}", name));
				}
			}
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException)e;
			} else {
				throw (IOException)(new IOException("unable to create external address")).initCause(e);
			}
		}
	}

	/**
	 * @precondition none
	 * @postcondition none
	 */
	@Override
	public void retrieve()
		throws IOException {
		super.checkState();
		retrieveInternal();
		if (addr == null) {
			throw new IOException(MessageFormat.format("unable to retrieved external address {0}", name));
		}
	}

	/**
	 * @precondition none
	 * @postcondition throws UnsupportedOperationException always
	 */
	@Override
	public void update()
		throws IOException {
		throw new UnsupportedOperationException();
	}

	/**
	 * @precondition none
	 * @postcondition removes external address
	 */
	@Override
	public void delete()
		throws IOException {
		super.checkState();
		try {
			// Looks the address up only when nothing is cached, so a delete after create or
			// retrieve uses the handle already held.
			if (addr == null) {
				retrieveInternal();
			}
			if (addr == null) {
				log(MessageFormat.format("external address: {0} not found", name));
			} else {
				addr.delete();
				// Cleared so that getAddress returns null after deletion.
				addr = null;
				output(MessageFormat.format("deleted external address {0}", name));
			}
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException)e;
			} else {
				throw (IOException)(new IOException("unable to delete external address")).initCause(e);
			}
		}
	}

	public NetworkAddress getAddress() {
		return addr;
	}

	private void retrieveInternal()
		throws IOException {
		// The lookup is not wrapped here. Its exceptions reach exists and retrieve as thrown,
		// while delete's own catch wraps any that are not IOExceptions.
		addr = grid.getExternalAddress(name);
		if (addr != null) {
			log(MessageFormat.format("retrieved external address {0}:{1}",
									 name, addr.getAddress()));
		}
	}

}
