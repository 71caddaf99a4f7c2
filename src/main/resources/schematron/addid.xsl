<?xml version="1.0" encoding="UTF-8"?>
<!-- Schematron预处理步骤：原样复制规则文档，为没有id属性的sch:assert和sch:report生成id，
     使SVRL报告中的每个失败断言都带有id。 -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:sch="http://purl.oclc.org/dsdl/schematron">

    <xsl:template match="@*|node()">
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
        </xsl:copy>
    </xsl:template>

    <xsl:template match="sch:assert[not(@id)]|sch:report[not(@id)]">
        <xsl:copy>
            <xsl:attribute name="id" select="generate-id()"/>
            <xsl:apply-templates select="@*|node()"/>
        </xsl:copy>
    </xsl:template>

</xsl:stylesheet>
