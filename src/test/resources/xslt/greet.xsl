<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="xml" omit-xml-declaration="yes"/>
    <xsl:param name="greeting" select="'你好'"/>
    <xsl:param name="mark" select="'。'"/>
    <xsl:template match="/">
        <greet><xsl:value-of select="concat($greeting, '，', /person/name, $mark)"/></greet>
    </xsl:template>
</xsl:stylesheet>
