package com.mm.db.entity;

import java.io.Serializable;

/**
 * An account a cloud device is shared with (DeviceEntity.getShareAccounts). Nothing fills the list
 * yet, so the entity carries no fields.
 */
public class SharedAccountEntity implements Serializable {
	private static final long serialVersionUID = 1L;
}
