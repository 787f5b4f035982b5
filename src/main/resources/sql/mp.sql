-- MP (ITAP) schema: the tables and columns this code uses.
CREATE TABLE basetext (
    FCRID nvarchar(20) NOT NULL PRIMARY KEY,
    FCEDITION nvarchar(10),
    FCWORD_ORG nvarchar(255),
    FCGROUPID nvarchar(20),
    FNSEQGRP int,
    FCTYPE nvarchar(1),
    FCCSNUMBER nvarchar(10),
    FCCSLINE nvarchar(10),
    FNSEQ int,
    FCACTIVE nvarchar(1),
    FCAPPSTAT nvarchar(1),
    FCISLOAD nvarchar(1),
    FTAPPSTAT datetime,
    FTLASTUPD datetime
);

CREATE TABLE editiontext (
    FCRID nvarchar(20) NOT NULL PRIMARY KEY,
    FCBASEID nvarchar(20),
    FCEDITION nvarchar(10),
    FCDCICODE nvarchar(10),
    FCPICTURE nvarchar(255),
    FCWORD_ADJ nvarchar(255),
    FCWORD_ORG nvarchar(255),
    FCGROUPID nvarchar(20),
    FNSEQGRP int,
    FCTYPE nvarchar(1),
    FCCSLINE nvarchar(10),
    FNSEQ int,
    FCBASEGRPID nvarchar(20),
    FCLINE nvarchar(10),
    FNORDER float,
    FCACTIVE nvarchar(1),
    FCAPPSTAT nvarchar(1)
);

CREATE TABLE editionresult (
    FCPICTURE nvarchar(255),
    FCUSERID nvarchar(20),
    FTLASTUPD datetime,
    FCCHKTEXT nvarchar(max)
);

CREATE TABLE itapuser (
    FCRID nvarchar(20) NOT NULL PRIMARY KEY,
    FCUSERNAME nvarchar(50),
    FCPASSWORD nvarchar(255),
    FCFIRSTNAME nvarchar(100),
    FCLASTNAME nvarchar(100),
    FKITAPROLE nvarchar(10)
);

CREATE TABLE itaprole (
    fccode nvarchar(10) NOT NULL PRIMARY KEY,
    fcname nvarchar(100)
);

CREATE TABLE submit_his (
    ID int IDENTITY(1,1) NOT NULL PRIMARY KEY,
    FCTEXTCODE nvarchar(10),
    FNCSNUMBER int,
    FNTIMES int,
    FNSUBMIT_BY int,
    FDLASTUPD datetime
);

CREATE TABLE infocard (
    dciCode nvarchar(10),
    abbr nvarchar(10),
    FCTYPE nvarchar(10),
    FCTEXTCODE nvarchar(10)
);

CREATE TABLE collection (
    FCRID nvarchar(20) NOT NULL PRIMARY KEY,
    FCH1 nvarchar(20),
    FCH2 nvarchar(20),
    FCH3 nvarchar(20),
    FCH4 nvarchar(20),
    FNLEVEL int,
    FCEDITION nvarchar(10),
    FCNAME nvarchar(255),
    FNSEQ int,
    FCBEGCSNUM nvarchar(10),
    FCBCSLINE nvarchar(10),
    FCENDCSNUM nvarchar(10),
    FCECSLINE nvarchar(10)
);
