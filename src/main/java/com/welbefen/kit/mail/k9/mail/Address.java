package com.welbefen.kit.mail.k9.mail;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * A mail address with an optional personal name. Lists are packed for the local store as an
 * RFC 822 address header ("Name <a@b.c>, d@e.f").
 */
public class Address {
    private final String mAddress;
    private final String mPersonal;

    public Address(String address, String personal) {
        mAddress = address;
        mPersonal = personal;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPersonal() {
        return mPersonal;
    }

    /**
     * The personal name if there is one, else the address.
     */
    public String toFriendly() {
        return mPersonal != null && mPersonal.length() > 0 ? mPersonal : mAddress;
    }

    /**
     * Reads text typed by the user, e.g. "Li Lei <lilei@office.test>, hanmei@office.test".
     * Unparsable text gives an empty array.
     */
    public static Address[] parseUnencoded(String addressList) {
        if (addressList == null) {
            return new Address[0];
        }
        try {
            return from(InternetAddress.parseHeader(addressList, false));
        } catch (AddressException e) {
            return new Address[0];
        }
    }

    /**
     * Reads a list written by pack. Null or empty gives an empty array.
     */
    public static Address[] unpack(String packedAddressList) {
        return parseUnencoded(packedAddressList);
    }

    public static String pack(javax.mail.Address[] addresses) {
        return addresses == null ? null : InternetAddress.toUnicodeString(addresses);
    }

    public static Address[] from(javax.mail.Address[] addresses) {
        List<Address> list = new ArrayList<Address>();
        if (addresses != null) {
            for (javax.mail.Address a : addresses) {
                if (a instanceof InternetAddress) {
                    InternetAddress ia = (InternetAddress) a;
                    list.add(new Address(ia.getAddress(), ia.getPersonal()));
                }
            }
        }
        return list.toArray(new Address[list.size()]);
    }
}
