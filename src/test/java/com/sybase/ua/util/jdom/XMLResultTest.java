package com.sybase.ua.util.jdom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Types;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import org.junit.jupiter.api.Test;

class XMLResultTest {

	static CachedRowSet agents(int rows) throws Exception {
		CachedRowSet rs = RowSetProvider.newFactory().createCachedRowSet();
		RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
		meta.setColumnCount(2);
		meta.setColumnName(1, "NAME");
		meta.setColumnLabel(1, "Name");
		meta.setColumnType(1, Types.VARCHAR);
		meta.setColumnTypeName(1, "VARCHAR");
		meta.setColumnName(2, "PORT");
		meta.setColumnLabel(2, "Port");
		meta.setColumnType(2, Types.INTEGER);
		meta.setColumnTypeName(2, "INTEGER");
		rs.setMetaData(meta);
		for (int i = 1; i <= rows; i++) {
			rs.moveToInsertRow();
			rs.updateString(1, " agent" + i + " ");
			rs.updateInt(2, 9000 + i);
			rs.insertRow();
		}
		rs.moveToCurrentRow();
		rs.beforeFirst();
		return rs;
	}

	@Test
	void resultSetToXmlAndBack() throws Exception {
		SortedMap<String, String> info = new TreeMap<String, String>();
		info.put("query", "select agents");
		XMLResult result = new XMLResult(info, agents(2));
		assertEquals(2, result.getRowCount());
		assertArrayEquals(new String[] { "NAME", "PORT" }, result.getColumnNames());
		assertEquals("agent2", result.getValue(1, "NAME"));

		XMLResult back = new XMLResult(result.toXML());
		assertEquals("select agents", back.getMetaInfoAttributes().get("query"));
		assertArrayEquals(new Object[][] { { "agent1", "9001" }, { "agent2", "9002" } }, back.getRowsByIndex());
		assertArrayEquals(new String[] { "Name", "Port" }, back.getRowAttributes(XMLResult.XML_RESULT_COLUMN_ATTRIBUTE_LABEL));
		assertEquals("9002", back.getValue(1, "PORT"));
	}

	@Test
	void emptyResultHasNoRows() throws Exception {
		XMLResult empty = new XMLResult(agents(0));
		assertEquals(0, empty.getRowCount());
		assertNull(empty.getRowsByIndex());
		assertNull(empty.getValue(0, "NAME"));
		assertArrayEquals(new String[0], empty.getColumnNames());
	}
}
