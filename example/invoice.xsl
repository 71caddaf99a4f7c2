<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output omit-xml-declaration="yes"/>
    <xsl:template match="/receipt">
        <invoice no="{@no}" total="{sum(line/@qty)}"><xsl:value-of select="buyer"/></invoice>
    </xsl:template>
</xsl:stylesheet>
