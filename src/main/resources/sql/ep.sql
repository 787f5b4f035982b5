-- EP schema (EPH uses it too): the tables and columns this code uses.
CREATE TABLE series (
    id int NOT NULL PRIMARY KEY,
    fcrid nvarchar(20),
    fcedition nvarchar(10),
    fcname nvarchar(255),
    fnseq int,
    lastupd datetime
);

CREATE TABLE basetext (
    id int NOT NULL PRIMARY KEY,
    fcrid nvarchar(20),
    fcedition nvarchar(10),
    fcname nvarchar(255),
    fnseq int,
    idseries int,
    lastupd datetime,
    fcbegcsnum nvarchar(10),
    fcendcsnum nvarchar(10),
    fcbcsline nvarchar(10),
    fcecsline nvarchar(10),
    db int,
    status int
);

CREATE TABLE sutta (
    id int NOT NULL PRIMARY KEY,
    fcrid nvarchar(20),
    fcedition nvarchar(10),
    fcname nvarchar(255),
    fnseq int,
    idseries int,
    idbasetext int,
    lastupd datetime,
    fcbegcsnum nvarchar(10),
    fcendcsnum nvarchar(10),
    fcbcsline nvarchar(10),
    fcecsline nvarchar(10)
);

CREATE TABLE [section] (
    id int NOT NULL PRIMARY KEY,
    fcrid nvarchar(20),
    fcedition nvarchar(10),
    fcname nvarchar(255),
    fnseq int,
    idseries int,
    idbasetext int,
    idsutta int,
    lastupd datetime,
    fcbegcsnum nvarchar(10),
    fcendcsnum nvarchar(10),
    fcbcsline nvarchar(10),
    fcecsline nvarchar(10)
);

CREATE TABLE header (
    idh int NOT NULL PRIMARY KEY,
    idseries int,
    idbasetext int,
    idsutta int,
    idsection int
);

CREATE TABLE epheader (
    id int NOT NULL PRIMARY KEY,
    unitno int,
    idseries int,
    idbasetext int,
    idsutta int,
    idsection int,
    lastupd datetime
);

CREATE TABLE abt (
    idword int NOT NULL PRIMARY KEY,
    idh int,
    fcrid nvarchar(20),
    [lineno] int,
    fctype nvarchar(1),
    fnseqgrp int,
    content nvarchar(255),
    fnseq int,
    fcgroupid nvarchar(20),
    lastupd datetime,
    unitno int,
    ebt nvarchar(255),
    status int,
    dtp nvarchar(50),
    newunit int,
    new_idh int,
    idgroup int,
    dtpl1 nvarchar(50),
    dtpl2 nvarchar(50),
    dtpl3 nvarchar(50)
);

CREATE TABLE resetunit (
    idword int,
    idh int,
    fcrid nvarchar(20),
    [lineno] int,
    fctype nvarchar(1),
    fnseqgrp int,
    content nvarchar(255),
    fnseq int,
    fcgroupid nvarchar(20),
    lastupd datetime,
    unitno int,
    ebt nvarchar(255),
    status int,
    dtp nvarchar(50),
    newunit int,
    new_idh int,
    idgroup int,
    iduserreset int,
    datetimereset datetime,
    dtpl1 nvarchar(50),
    dtpl2 nvarchar(50),
    dtpl3 nvarchar(50)
);

CREATE TABLE resetblock (
    idword int,
    idh int,
    fcrid nvarchar(20),
    [lineno] int,
    fctype nvarchar(1),
    fnseqgrp int,
    content nvarchar(255),
    fnseq int,
    fcgroupid nvarchar(20),
    lastupd datetime,
    unitno int,
    ebt nvarchar(255),
    status int,
    dtp nvarchar(50),
    newunit int,
    new_idh int,
    idgroup int,
    iduserreset int,
    datetimereset datetime,
    dtpl1 nvarchar(50),
    dtpl2 nvarchar(50),
    dtpl3 nvarchar(50)
);

CREATE TABLE chkunit (
    idh int NOT NULL,
    unitno int NOT NULL,
    [count] int,
    status int,
    [all] int
);

CREATE TABLE submitunit (
    id int IDENTITY(1,1) NOT NULL PRIMARY KEY,
    idh int,
    unitno int,
    datetime datetime,
    iduser int,
    idpage int
);

CREATE TABLE saverearrange (
    idh int,
    unitno int,
    iduser int,
    datetime datetime,
    [content] nvarchar(max),
    status int,
    tag nvarchar(max)
);

CREATE TABLE groupword (
    id int IDENTITY(1,1) NOT NULL PRIMARY KEY,
    idh int,
    unitno int,
    content nvarchar(max),
    fcgroupid nvarchar(20),
    idword nvarchar(max),
    datetime datetime
);

CREATE TABLE grouphistory (
    idgroup int,
    idh int,
    unitno int,
    content nvarchar(max),
    fcgroupid nvarchar(20),
    idword nvarchar(max),
    datetime datetime,
    iduser int,
    status int
);

CREATE TABLE grouppk (
    idbasetext int,
    abbr varchar(3),
    unit int,
    gen int,
    infocard int
);

CREATE TABLE [pattern] (
    idpattern int NOT NULL PRIMARY KEY,
    idword int,
    content nvarchar(255),
    choose int,
    status int,
    idgroup int,
    em int DEFAULT 0
);

CREATE TABLE nlpattern (
    idpattern int,
    content nvarchar(max),
    idgroup int
);

CREATE TABLE emendation (
    idword int,
    idpattern int,
    idgroup int,
    iduser int,
    emen_datetime datetime,
    idpage int,
    status int
);

CREATE TABLE saveword (
    idword int,
    idgroup int,
    iduser int,
    idpage int,
    idpattern int,
    date_time datetime
);

CREATE TABLE wordhistory (
    idword int,
    idgroup int,
    iduser int,
    idpage int,
    idpattern int,
    date_time datetime,
    status int
);

CREATE TABLE undecidedword (
    idword int,
    iduser int,
    idpattern int,
    date_time datetime,
    idgroup int,
    status int DEFAULT 1
);

CREATE TABLE interestingword (
    iduser int,
    date_time datetime,
    idword int,
    idgroup int,
    status int DEFAULT 1
);

CREATE TABLE footnote (
    iduser int,
    date_time datetime,
    idword int,
    footnote nvarchar(max),
    status int,
    idpage int,
    idgroup int
);

CREATE TABLE commentword (
    id int IDENTITY(1,1) NOT NULL PRIMARY KEY,
    iduser int,
    idcomment nvarchar(100),
    comment_date datetime,
    status int,
    idword int,
    comment nvarchar(max),
    idpage int,
    idgroup int
);

CREATE TABLE comment_reason (
    id int IDENTITY(1,1) NOT NULL PRIMARY KEY,
    iduser int,
    idcomment nvarchar(100),
    datetime datetime,
    idword int,
    idpage int,
    idgroup int
);

CREATE TABLE comment_content (
    id int IDENTITY(1,1) NOT NULL PRIMARY KEY,
    iduser int,
    comment nvarchar(max),
    comment_date datetime,
    idword int,
    idpage int,
    idgroup int,
    conclusion int,
    status int
);

CREATE TABLE reasoncommentgroup (
    id int NOT NULL PRIMARY KEY,
    description nvarchar(255),
    status int
);

CREATE TABLE reasoncomment (
    id int NOT NULL PRIMARY KEY,
    idgroup int,
    reason nvarchar(255),
    status int,
    seq int
);

CREATE TABLE cty (
    id int NOT NULL PRIMARY KEY,
    cty nvarchar(100),
    status int,
    description nvarchar(255)
);

CREATE TABLE ctypattern (
    idcty int,
    idpattern int,
    iduser int,
    status int
);

CREATE TABLE variantmsseds (
    idword int,
    fcrid nvarchar(20),
    content nvarchar(255),
    lastupd datetime,
    fcdcicode nvarchar(10),
    fcpicture nvarchar(max),
    ifccsline int,
    ifcline int,
    idpattern int,
    final_checking nvarchar(200),
    final_checking_datetime datetime,
    infocard int,
    idgroup int,
    status int,
    wordno float,
    fcgroupid nvarchar(20)
);

CREATE TABLE variantmsseds_history (
    idword int,
    fcrid nvarchar(20),
    content nvarchar(255),
    lastupd datetime,
    fcdcicode nvarchar(10),
    fcpicture nvarchar(max),
    ifccsline int,
    ifcline int,
    idpattern int,
    final_checking nvarchar(200),
    final_checking_datetime datetime,
    infocard int,
    idgroup int,
    status int,
    wordno float,
    fcgroupid nvarchar(20),
    datetime datetime,
    iduser int
);

CREATE TABLE variantmssedsgroup (
    idword int,
    idgroup int,
    flag int,
    fcgroupid nvarchar(20),
    idpattern int,
    iduser int,
    datetime datetime
);

CREATE TABLE variantsorting (
    fcedition nvarchar(10),
    infocard nvarchar(10),
    seq int
);

CREATE TABLE resetcause (
    id int NOT NULL PRIMARY KEY,
    status int,
    systemdes nvarchar(255),
    userdes nvarchar(255),
    color nvarchar(50),
    mapvalue nvarchar(10)
);

CREATE TABLE recentwork (
    iduser int,
    idh int,
    [action] nvarchar(10),
    recent_datetime datetime,
    unit int,
    description nvarchar(255)
);

CREATE TABLE message (
    id int NOT NULL PRIMARY KEY,
    message nvarchar(255),
    type int,
    description nvarchar(255)
);

CREATE TABLE server (
    name nvarchar(50) NOT NULL,
    description nvarchar(255),
    status int
);

CREATE TABLE pictureserver (
    server nvarchar(255),
    status int
);

CREATE TABLE role (
    id int NOT NULL PRIMARY KEY,
    role nvarchar(100),
    fccode nvarchar(10),
    description nvarchar(255)
);

CREATE TABLE menu (
    id int NOT NULL PRIMARY KEY,
    name nvarchar(100),
    status int,
    tag nvarchar(100)
);

CREATE TABLE page (
    id int NOT NULL PRIMARY KEY,
    page nvarchar(100),
    description nvarchar(255),
    remark nvarchar(255),
    idmenu int,
    status int
);

CREATE TABLE button (
    id int NOT NULL PRIMARY KEY,
    div nvarchar(50),
    idpage int,
    name nvarchar(100),
    status int,
    description nvarchar(255)
);

CREATE TABLE rolemenu (
    idmenu int,
    idrole int,
    status int
);

CREATE TABLE rolepage (
    idpage int,
    idrole int,
    status int
);

CREATE TABLE rolebutton (
    idrole int,
    idbutton int,
    status int
);

CREATE TABLE basetext_content (
    id int NOT NULL PRIMARY KEY,
    description nvarchar(255),
    status int,
    seq int
);

CREATE TABLE basetext_content_detail (
    textcode nvarchar(2),
    idbasetextcontent int
);

CREATE TABLE basetext_level (
    id int NOT NULL PRIMARY KEY,
    description nvarchar(255),
    status int
);

CREATE TABLE basetext_level_detail (
    textcode nvarchar(1),
    idBaseTextLevel int
);

CREATE TABLE basetext_category (
    id int NOT NULL PRIMARY KEY,
    description nvarchar(255)
);

CREATE TABLE basetext_category_textcode (
    textcode nvarchar(10),
    idbasetext_category int
);
