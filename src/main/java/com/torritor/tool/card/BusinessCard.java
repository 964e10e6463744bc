/*
 * Parses vCard text line by line into name, phone, mobile, email, title and company, with every
 * field defaulting to "". Lines without a colon are skipped. The property name is the upper-cased
 * text before the first ';' of the key.
 */
package com.torritor.tool.card;

/**
 * 名片（vCard 文本）：姓名、电话、手机、邮箱、职务、公司。
 */
public final class BusinessCard {
	private String name = "", phone = "", mobile = "", email = "", title = "", company = "";

	public static BusinessCard parseFromVCard(String vcard) {
		BusinessCard card = new BusinessCard();
		String fullName = null;
		for (String line : vcard.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			// Upper-casing the whole key lets both the property name and its parameters, such as
			// CELL, match regardless of case.
			String key = line.substring(0, colon).toUpperCase();
			String value = line.substring(colon + 1).trim();
			String prop = key.split(";")[0];
			// FN is held back and applied after the loop, so it wins over N wherever it appears.
			if (prop.equals("FN")) {
				fullName = value;
			} else if (prop.equals("N") && card.name.length() == 0) {
				// N:姓;名;…
				String[] parts = value.split(";");
				// For example, "N:Li;Lei;;" gives "LiLei". Only the first N line counts, because
				// name is set nowhere else inside the loop.
				card.name = parts[0] + (parts.length > 1 ? parts[1] : "");
			} else if (prop.equals("TEL")) {
				// A later CELL number replaces an earlier one, but only the first other TEL line
				// is kept.
				if (key.contains("CELL")) {
					card.mobile = value;
				} else if (card.phone.length() == 0) {
					card.phone = value;
				}
			} else if (prop.equals("EMAIL") && card.email.length() == 0) {
				card.email = value;
			} else if (prop.equals("TITLE")) {
				card.title = value;
			} else if (prop.equals("ORG")) {
				// For example, "ORG:Acme;Sales" becomes "Acme Sales".
				card.company = value.replace(';', ' ').trim();
			}
		}
		if (fullName != null) {
			card.name = fullName;
		}
		return card;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getTitle() {
		return title;
	}

	public String getCompany() {
		return company;
	}
}
