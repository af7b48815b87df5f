-- bible.sql: source of the app's verse database (src/main/assets/bible.jpg).
--
-- A small sample of the King James Version (1769 text), which is in the public
-- domain. It holds four complete books, numbered in this order:
--   1 Ruth, 2 Jonah (Old Testament), 3 Philemon, 4 Jude (New Testament).
-- Plain text: no italics markup, no verse numbers in the text; "LORD" kept as
-- printed in the KJV. Single quotes inside text are doubled.
--
-- books: one row per book, inserted in book-number order (rowid 1..4 is the
--   book number that bible.bk refers to). verses = verse count of each chapter,
--   each preceded by "-" (so the string starts with "-").
-- bible: one row per verse, in book, chapter, verse order.
--
-- Rebuild the asset with: bash build/make-bible-db.sh

CREATE TABLE books (name TEXT, chapters INTEGER, verses TEXT);
CREATE TABLE bible (bk INTEGER, Ch INTEGER, Vr INTEGER, sentence TEXT);

BEGIN TRANSACTION;

INSERT INTO books VALUES('Ruth',4,'-22-23-18-22');
INSERT INTO books VALUES('Jonah',4,'-17-10-10-11');
INSERT INTO books VALUES('Philemon',1,'-25');
INSERT INTO books VALUES('Jude',1,'-25');

-- Ruth 1
INSERT INTO bible VALUES(1,1,1,'Now it came to pass in the days when the judges ruled, that there was a famine in the land. And a certain man of Bethlehemjudah went to sojourn in the country of Moab, he, and his wife, and his two sons.');
INSERT INTO bible VALUES(1,1,2,'And the name of the man was Elimelech, and the name of his wife Naomi, and the name of his two sons Mahlon and Chilion, Ephrathites of Bethlehemjudah. And they came into the country of Moab, and continued there.');
INSERT INTO bible VALUES(1,1,3,'And Elimelech Naomi''s husband died; and she was left, and her two sons.');
INSERT INTO bible VALUES(1,1,4,'And they took them wives of the women of Moab; the name of the one was Orpah, and the name of the other Ruth: and they dwelled there about ten years.');
INSERT INTO bible VALUES(1,1,5,'And Mahlon and Chilion died also both of them; and the woman was left of her two sons and her husband.');
INSERT INTO bible VALUES(1,1,6,'Then she arose with her daughters in law, that she might return from the country of Moab: for she had heard in the country of Moab how that the LORD had visited his people in giving them bread.');
INSERT INTO bible VALUES(1,1,7,'Wherefore she went forth out of the place where she was, and her two daughters in law with her; and they went on the way to return unto the land of Judah.');
INSERT INTO bible VALUES(1,1,8,'And Naomi said unto her two daughters in law, Go, return each to her mother''s house: the LORD deal kindly with you, as ye have dealt with the dead, and with me.');
INSERT INTO bible VALUES(1,1,9,'The LORD grant you that ye may find rest, each of you in the house of her husband. Then she kissed them; and they lifted up their voice, and wept.');
INSERT INTO bible VALUES(1,1,10,'And they said unto her, Surely we will return with thee unto thy people.');
INSERT INTO bible VALUES(1,1,11,'And Naomi said, Turn again, my daughters: why will ye go with me? are there yet any more sons in my womb, that they may be your husbands?');
INSERT INTO bible VALUES(1,1,12,'Turn again, my daughters, go your way; for I am too old to have an husband. If I should say, I have hope, if I should have an husband also to night, and should also bear sons;');
INSERT INTO bible VALUES(1,1,13,'Would ye tarry for them till they were grown? would ye stay for them from having husbands? nay, my daughters; for it grieveth me much for your sakes that the hand of the LORD is gone out against me.');
INSERT INTO bible VALUES(1,1,14,'And they lifted up their voice, and wept again: and Orpah kissed her mother in law; but Ruth clave unto her.');
INSERT INTO bible VALUES(1,1,15,'And she said, Behold, thy sister in law is gone back unto her people, and unto her gods: return thou after thy sister in law.');
INSERT INTO bible VALUES(1,1,16,'And Ruth said, Intreat me not to leave thee, or to return from following after thee: for whither thou goest, I will go; and where thou lodgest, I will lodge: thy people shall be my people, and thy God my God:');
INSERT INTO bible VALUES(1,1,17,'Where thou diest, will I die, and there will I be buried: the LORD do so to me, and more also, if ought but death part thee and me.');
INSERT INTO bible VALUES(1,1,18,'When she saw that she was stedfastly minded to go with her, then she left speaking unto her.');
INSERT INTO bible VALUES(1,1,19,'So they two went until they came to Bethlehem. And it came to pass, when they were come to Bethlehem, that all the city was moved about them, and they said, Is this Naomi?');
INSERT INTO bible VALUES(1,1,20,'And she said unto them, Call me not Naomi, call me Mara: for the Almighty hath dealt very bitterly with me.');
INSERT INTO bible VALUES(1,1,21,'I went out full, and the LORD hath brought me home again empty: why then call ye me Naomi, seeing the LORD hath testified against me, and the Almighty hath afflicted me?');
INSERT INTO bible VALUES(1,1,22,'So Naomi returned, and Ruth the Moabitess, her daughter in law, with her, which returned out of the country of Moab: and they came to Bethlehem in the beginning of barley harvest.');

-- Ruth 2
INSERT INTO bible VALUES(1,2,1,'And Naomi had a kinsman of her husband''s, a mighty man of wealth, of the family of Elimelech; and his name was Boaz.');
INSERT INTO bible VALUES(1,2,2,'And Ruth the Moabitess said unto Naomi, Let me now go to the field, and glean ears of corn after him in whose sight I shall find grace. And she said unto her, Go, my daughter.');
INSERT INTO bible VALUES(1,2,3,'And she went, and came, and gleaned in the field after the reapers: and her hap was to light on a part of the field belonging unto Boaz, who was of the kindred of Elimelech.');
INSERT INTO bible VALUES(1,2,4,'And, behold, Boaz came from Bethlehem, and said unto the reapers, The LORD be with you. And they answered him, The LORD bless thee.');
INSERT INTO bible VALUES(1,2,5,'Then said Boaz unto his servant that was set over the reapers, Whose damsel is this?');
INSERT INTO bible VALUES(1,2,6,'And the servant that was set over the reapers answered and said, It is the Moabitish damsel that came back with Naomi out of the country of Moab:');
INSERT INTO bible VALUES(1,2,7,'And she said, I pray you, let me glean and gather after the reapers among the sheaves: so she came, and hath continued even from the morning until now, that she tarried a little in the house.');
INSERT INTO bible VALUES(1,2,8,'Then said Boaz unto Ruth, Hearest thou not, my daughter? Go not to glean in another field, neither go from hence, but abide here fast by my maidens:');
INSERT INTO bible VALUES(1,2,9,'Let thine eyes be on the field that they do reap, and go thou after them: have I not charged the young men that they shall not touch thee? and when thou art athirst, go unto the vessels, and drink of that which the young men have drawn.');
INSERT INTO bible VALUES(1,2,10,'Then she fell on her face, and bowed herself to the ground, and said unto him, Why have I found grace in thine eyes, that thou shouldest take knowledge of me, seeing I am a stranger?');
INSERT INTO bible VALUES(1,2,11,'And Boaz answered and said unto her, It hath fully been shewed me, all that thou hast done unto thy mother in law since the death of thine husband: and how thou hast left thy father and thy mother, and the land of thy nativity, and art come unto a people which thou knewest not heretofore.');
INSERT INTO bible VALUES(1,2,12,'The LORD recompense thy work, and a full reward be given thee of the LORD God of Israel, under whose wings thou art come to trust.');
INSERT INTO bible VALUES(1,2,13,'Then she said, Let me find favour in thy sight, my lord; for that thou hast comforted me, and for that thou hast spoken friendly unto thine handmaid, though I be not like unto one of thine handmaidens.');
INSERT INTO bible VALUES(1,2,14,'And Boaz said unto her, At mealtime come thou hither, and eat of the bread, and dip thy morsel in the vinegar. And she sat beside the reapers: and he reached her parched corn, and she did eat, and was sufficed, and left.');
INSERT INTO bible VALUES(1,2,15,'And when she was risen up to glean, Boaz commanded his young men, saying, Let her glean even among the sheaves, and reproach her not:');
INSERT INTO bible VALUES(1,2,16,'And let fall also some of the handfuls of purpose for her, and leave them, that she may glean them, and rebuke her not.');
INSERT INTO bible VALUES(1,2,17,'So she gleaned in the field until even, and beat out that she had gleaned: and it was about an ephah of barley.');
INSERT INTO bible VALUES(1,2,18,'And she took it up, and went into the city: and her mother in law saw what she had gleaned: and she brought forth, and gave to her that she had reserved after she was sufficed.');
INSERT INTO bible VALUES(1,2,19,'And her mother in law said unto her, Where hast thou gleaned to day? and where wroughtest thou? blessed be he that did take knowledge of thee. And she shewed her mother in law with whom she had wrought, and said, The man''s name with whom I wrought to day is Boaz.');
INSERT INTO bible VALUES(1,2,20,'And Naomi said unto her daughter in law, Blessed be he of the LORD, who hath not left off his kindness to the living and to the dead. And Naomi said unto her, The man is near of kin unto us, one of our next kinsmen.');
INSERT INTO bible VALUES(1,2,21,'And Ruth the Moabitess said, He said unto me also, Thou shalt keep fast by my young men, until they have ended all my harvest.');
INSERT INTO bible VALUES(1,2,22,'And Naomi said unto Ruth her daughter in law, It is good, my daughter, that thou go out with his maidens, that they meet thee not in any other field.');
INSERT INTO bible VALUES(1,2,23,'So she kept fast by the maidens of Boaz to glean unto the end of barley harvest and of wheat harvest; and dwelt with her mother in law.');

-- Ruth 3
INSERT INTO bible VALUES(1,3,1,'Then Naomi her mother in law said unto her, My daughter, shall I not seek rest for thee, that it may be well with thee?');
INSERT INTO bible VALUES(1,3,2,'And now is not Boaz of our kindred, with whose maidens thou wast? Behold, he winnoweth barley to night in the threshingfloor.');
INSERT INTO bible VALUES(1,3,3,'Wash thyself therefore, and anoint thee, and put thy raiment upon thee, and get thee down to the floor: but make not thyself known unto the man, until he shall have done eating and drinking.');
INSERT INTO bible VALUES(1,3,4,'And it shall be, when he lieth down, that thou shalt mark the place where he shall lie, and thou shalt go in, and uncover his feet, and lay thee down; and he will tell thee what thou shalt do.');
INSERT INTO bible VALUES(1,3,5,'And she said unto her, All that thou sayest unto me I will do.');
INSERT INTO bible VALUES(1,3,6,'And she went down unto the floor, and did according to all that her mother in law bade her.');
INSERT INTO bible VALUES(1,3,7,'And when Boaz had eaten and drunk, and his heart was merry, he went to lie down at the end of the heap of corn: and she came softly, and uncovered his feet, and laid her down.');
INSERT INTO bible VALUES(1,3,8,'And it came to pass at midnight, that the man was afraid, and turned himself: and, behold, a woman lay at his feet.');
INSERT INTO bible VALUES(1,3,9,'And he said, Who art thou? And she answered, I am Ruth thine handmaid: spread therefore thy skirt over thine handmaid; for thou art a near kinsman.');
INSERT INTO bible VALUES(1,3,10,'And he said, Blessed be thou of the LORD, my daughter: for thou hast shewed more kindness in the latter end than at the beginning, inasmuch as thou followedst not young men, whether poor or rich.');
INSERT INTO bible VALUES(1,3,11,'And now, my daughter, fear not; I will do to thee all that thou requirest: for all the city of my people doth know that thou art a virtuous woman.');
INSERT INTO bible VALUES(1,3,12,'And now it is true that I am thy near kinsman: howbeit there is a kinsman nearer than I.');
INSERT INTO bible VALUES(1,3,13,'Tarry this night, and it shall be in the morning, that if he will perform unto thee the part of a kinsman, well; let him do the kinsman''s part: but if he will not do the part of a kinsman to thee, then will I do the part of a kinsman to thee, as the LORD liveth: lie down until the morning.');
INSERT INTO bible VALUES(1,3,14,'And she lay at his feet until the morning: and she rose up before one could know another. And he said, Let it not be known that a woman came into the floor.');
INSERT INTO bible VALUES(1,3,15,'Also he said, Bring the vail that thou hast upon thee, and hold it. And when she held it, he measured six measures of barley, and laid it on her: and she went into the city.');
INSERT INTO bible VALUES(1,3,16,'And when she came to her mother in law, she said, Who art thou, my daughter? And she told her all that the man had done to her.');
INSERT INTO bible VALUES(1,3,17,'And she said, These six measures of barley gave he me; for he said to me, Go not empty unto thy mother in law.');
INSERT INTO bible VALUES(1,3,18,'Then said she, Sit still, my daughter, until thou know how the matter will fall: for the man will not be in rest, until he have finished the thing this day.');

-- Ruth 4
INSERT INTO bible VALUES(1,4,1,'Then went Boaz up to the gate, and sat him down there: and, behold, the kinsman of whom Boaz spake came by; unto whom he said, Ho, such a one! turn aside, sit down here. And he turned aside, and sat down.');
INSERT INTO bible VALUES(1,4,2,'And he took ten men of the elders of the city, and said, Sit ye down here. And they sat down.');
INSERT INTO bible VALUES(1,4,3,'And he said unto the kinsman, Naomi, that is come again out of the country of Moab, selleth a parcel of land, which was our brother Elimelech''s:');
INSERT INTO bible VALUES(1,4,4,'And I thought to advertise thee, saying, Buy it before the inhabitants, and before the elders of my people. If thou wilt redeem it, redeem it: but if thou wilt not redeem it, then tell me, that I may know: for there is none to redeem it beside thee; and I am after thee. And he said, I will redeem it.');
INSERT INTO bible VALUES(1,4,5,'Then said Boaz, What day thou buyest the field of the hand of Naomi, thou must buy it also of Ruth the Moabitess, the wife of the dead, to raise up the name of the dead upon his inheritance.');
INSERT INTO bible VALUES(1,4,6,'And the kinsman said, I cannot redeem it for myself, lest I mar mine own inheritance: redeem thou my right to thyself; for I cannot redeem it.');
INSERT INTO bible VALUES(1,4,7,'Now this was the manner in former time in Israel concerning redeeming and concerning changing, for to confirm all things; a man plucked off his shoe, and gave it to his neighbour: and this was a testimony in Israel.');
INSERT INTO bible VALUES(1,4,8,'Therefore the kinsman said unto Boaz, Buy it for thee. So he drew off his shoe.');
INSERT INTO bible VALUES(1,4,9,'And Boaz said unto the elders, and unto all the people, Ye are witnesses this day, that I have bought all that was Elimelech''s, and all that was Chilion''s and Mahlon''s, of the hand of Naomi.');
INSERT INTO bible VALUES(1,4,10,'Moreover Ruth the Moabitess, the wife of Mahlon, have I purchased to be my wife, to raise up the name of the dead upon his inheritance, that the name of the dead be not cut off from among his brethren, and from the gate of his place: ye are witnesses this day.');
INSERT INTO bible VALUES(1,4,11,'And all the people that were in the gate, and the elders, said, We are witnesses. The LORD make the woman that is come into thine house like Rachel and like Leah, which two did build the house of Israel: and do thou worthily in Ephratah, and be famous in Bethlehem:');
INSERT INTO bible VALUES(1,4,12,'And let thy house be like the house of Pharez, whom Tamar bare unto Judah, of the seed which the LORD shall give thee of this young woman.');
INSERT INTO bible VALUES(1,4,13,'So Boaz took Ruth, and she was his wife: and when he went in unto her, the LORD gave her conception, and she bare a son.');
INSERT INTO bible VALUES(1,4,14,'And the women said unto Naomi, Blessed be the LORD, which hath not left thee this day without a kinsman, that his name may be famous in Israel.');
INSERT INTO bible VALUES(1,4,15,'And he shall be unto thee a restorer of thy life, and a nourisher of thine old age: for thy daughter in law, which loveth thee, which is better to thee than seven sons, hath born him.');
INSERT INTO bible VALUES(1,4,16,'And Naomi took the child, and laid it in her bosom, and became nurse unto it.');
INSERT INTO bible VALUES(1,4,17,'And the women her neighbours gave it a name, saying, There is a son born to Naomi; and they called his name Obed: he is the father of Jesse, the father of David.');
INSERT INTO bible VALUES(1,4,18,'Now these are the generations of Pharez: Pharez begat Hezron,');
INSERT INTO bible VALUES(1,4,19,'And Hezron begat Ram, and Ram begat Amminadab,');
INSERT INTO bible VALUES(1,4,20,'And Amminadab begat Nahshon, and Nahshon begat Salmon,');
INSERT INTO bible VALUES(1,4,21,'And Salmon begat Boaz, and Boaz begat Obed,');
INSERT INTO bible VALUES(1,4,22,'And Obed begat Jesse, and Jesse begat David.');

-- Jonah 1
INSERT INTO bible VALUES(2,1,1,'Now the word of the LORD came unto Jonah the son of Amittai, saying,');
INSERT INTO bible VALUES(2,1,2,'Arise, go to Nineveh, that great city, and cry against it; for their wickedness is come up before me.');
INSERT INTO bible VALUES(2,1,3,'But Jonah rose up to flee unto Tarshish from the presence of the LORD, and went down to Joppa; and he found a ship going to Tarshish: so he paid the fare thereof, and went down into it, to go with them unto Tarshish from the presence of the LORD.');
INSERT INTO bible VALUES(2,1,4,'But the LORD sent out a great wind into the sea, and there was a mighty tempest in the sea, so that the ship was like to be broken.');
INSERT INTO bible VALUES(2,1,5,'Then the mariners were afraid, and cried every man unto his god, and cast forth the wares that were in the ship into the sea, to lighten it of them. But Jonah was gone down into the sides of the ship; and he lay, and was fast asleep.');
INSERT INTO bible VALUES(2,1,6,'So the shipmaster came to him, and said unto him, What meanest thou, O sleeper? arise, call upon thy God, if so be that God will think upon us, that we perish not.');
INSERT INTO bible VALUES(2,1,7,'And they said every one to his fellow, Come, and let us cast lots, that we may know for whose cause this evil is upon us. So they cast lots, and the lot fell upon Jonah.');
INSERT INTO bible VALUES(2,1,8,'Then said they unto him, Tell us, we pray thee, for whose cause this evil is upon us; What is thine occupation? and whence comest thou? what is thy country? and of what people art thou?');
INSERT INTO bible VALUES(2,1,9,'And he said unto them, I am an Hebrew; and I fear the LORD, the God of heaven, which hath made the sea and the dry land.');
INSERT INTO bible VALUES(2,1,10,'Then were the men exceedingly afraid, and said unto him, Why hast thou done this? For the men knew that he fled from the presence of the LORD, because he had told them.');
INSERT INTO bible VALUES(2,1,11,'Then said they unto him, What shall we do unto thee, that the sea may be calm unto us? for the sea wrought, and was tempestuous.');
INSERT INTO bible VALUES(2,1,12,'And he said unto them, Take me up, and cast me forth into the sea; so shall the sea be calm unto you: for I know that for my sake this great tempest is upon you.');
INSERT INTO bible VALUES(2,1,13,'Nevertheless the men rowed hard to bring it to the land; but they could not: for the sea wrought, and was tempestuous against them.');
INSERT INTO bible VALUES(2,1,14,'Wherefore they cried unto the LORD, and said, We beseech thee, O LORD, we beseech thee, let us not perish for this man''s life, and lay not upon us innocent blood: for thou, O LORD, hast done as it pleased thee.');
INSERT INTO bible VALUES(2,1,15,'So they took up Jonah, and cast him forth into the sea: and the sea ceased from her raging.');
INSERT INTO bible VALUES(2,1,16,'Then the men feared the LORD exceedingly, and offered a sacrifice unto the LORD, and made vows.');
INSERT INTO bible VALUES(2,1,17,'Now the LORD had prepared a great fish to swallow up Jonah. And Jonah was in the belly of the fish three days and three nights.');

-- Jonah 2
INSERT INTO bible VALUES(2,2,1,'Then Jonah prayed unto the LORD his God out of the fish''s belly,');
INSERT INTO bible VALUES(2,2,2,'And said, I cried by reason of mine affliction unto the LORD, and he heard me; out of the belly of hell cried I, and thou heardest my voice.');
INSERT INTO bible VALUES(2,2,3,'For thou hadst cast me into the deep, in the midst of the seas; and the floods compassed me about: all thy billows and thy waves passed over me.');
INSERT INTO bible VALUES(2,2,4,'Then I said, I am cast out of thy sight; yet I will look again toward thy holy temple.');
INSERT INTO bible VALUES(2,2,5,'The waters compassed me about, even to the soul: the depth closed me round about, the weeds were wrapped about my head.');
INSERT INTO bible VALUES(2,2,6,'I went down to the bottoms of the mountains; the earth with her bars was about me for ever: yet hast thou brought up my life from corruption, O LORD my God.');
INSERT INTO bible VALUES(2,2,7,'When my soul fainted within me I remembered the LORD: and my prayer came in unto thee, into thine holy temple.');
INSERT INTO bible VALUES(2,2,8,'They that observe lying vanities forsake their own mercy.');
INSERT INTO bible VALUES(2,2,9,'But I will sacrifice unto thee with the voice of thanksgiving; I will pay that that I have vowed. Salvation is of the LORD.');
INSERT INTO bible VALUES(2,2,10,'And the LORD spake unto the fish, and it vomited out Jonah upon the dry land.');

-- Jonah 3
INSERT INTO bible VALUES(2,3,1,'And the word of the LORD came unto Jonah the second time, saying,');
INSERT INTO bible VALUES(2,3,2,'Arise, go unto Nineveh, that great city, and preach unto it the preaching that I bid thee.');
INSERT INTO bible VALUES(2,3,3,'So Jonah arose, and went unto Nineveh, according to the word of the LORD. Now Nineveh was an exceeding great city of three days'' journey.');
INSERT INTO bible VALUES(2,3,4,'And Jonah began to enter into the city a day''s journey, and he cried, and said, Yet forty days, and Nineveh shall be overthrown.');
INSERT INTO bible VALUES(2,3,5,'So the people of Nineveh believed God, and proclaimed a fast, and put on sackcloth, from the greatest of them even to the least of them.');
INSERT INTO bible VALUES(2,3,6,'For word came unto the king of Nineveh, and he arose from his throne, and he laid his robe from him, and covered him with sackcloth, and sat in ashes.');
INSERT INTO bible VALUES(2,3,7,'And he caused it to be proclaimed and published through Nineveh by the decree of the king and his nobles, saying, Let neither man nor beast, herd nor flock, taste any thing: let them not feed, nor drink water:');
INSERT INTO bible VALUES(2,3,8,'But let man and beast be covered with sackcloth, and cry mightily unto God: yea, let them turn every one from his evil way, and from the violence that is in their hands.');
INSERT INTO bible VALUES(2,3,9,'Who can tell if God will turn and repent, and turn away from his fierce anger, that we perish not?');
INSERT INTO bible VALUES(2,3,10,'And God saw their works, that they turned from their evil way; and God repented of the evil, that he had said that he would do unto them; and he did it not.');

-- Jonah 4
INSERT INTO bible VALUES(2,4,1,'But it displeased Jonah exceedingly, and he was very angry.');
INSERT INTO bible VALUES(2,4,2,'And he prayed unto the LORD, and said, I pray thee, O LORD, was not this my saying, when I was yet in my country? Therefore I fled before unto Tarshish: for I knew that thou art a gracious God, and merciful, slow to anger, and of great kindness, and repentest thee of the evil.');
INSERT INTO bible VALUES(2,4,3,'Therefore now, O LORD, take, I beseech thee, my life from me; for it is better for me to die than to live.');
INSERT INTO bible VALUES(2,4,4,'Then said the LORD, Doest thou well to be angry?');
INSERT INTO bible VALUES(2,4,5,'So Jonah went out of the city, and sat on the east side of the city, and there made him a booth, and sat under it in the shadow, till he might see what would become of the city.');
INSERT INTO bible VALUES(2,4,6,'And the LORD God prepared a gourd, and made it to come up over Jonah, that it might be a shadow over his head, to deliver him from his grief. So Jonah was exceeding glad of the gourd.');
INSERT INTO bible VALUES(2,4,7,'But God prepared a worm when the morning rose the next day, and it smote the gourd that it withered.');
INSERT INTO bible VALUES(2,4,8,'And it came to pass, when the sun did arise, that God prepared a vehement east wind; and the sun beat upon the head of Jonah, that he fainted, and wished in himself to die, and said, It is better for me to die than to live.');
INSERT INTO bible VALUES(2,4,9,'And God said to Jonah, Doest thou well to be angry for the gourd? And he said, I do well to be angry, even unto death.');
INSERT INTO bible VALUES(2,4,10,'Then said the LORD, Thou hast had pity on the gourd, for the which thou hast not laboured, neither madest it grow; which came up in a night, and perished in a night:');
INSERT INTO bible VALUES(2,4,11,'And should not I spare Nineveh, that great city, wherein are more than sixscore thousand persons that cannot discern between their right hand and their left hand; and also much cattle?');

-- Philemon 1
INSERT INTO bible VALUES(3,1,1,'Paul, a prisoner of Jesus Christ, and Timothy our brother, unto Philemon our dearly beloved, and fellowlabourer,');
INSERT INTO bible VALUES(3,1,2,'And to our beloved Apphia, and Archippus our fellowsoldier, and to the church in thy house:');
INSERT INTO bible VALUES(3,1,3,'Grace to you, and peace, from God our Father and the Lord Jesus Christ.');
INSERT INTO bible VALUES(3,1,4,'I thank my God, making mention of thee always in my prayers,');
INSERT INTO bible VALUES(3,1,5,'Hearing of thy love and faith, which thou hast toward the Lord Jesus, and toward all saints;');
INSERT INTO bible VALUES(3,1,6,'That the communication of thy faith may become effectual by the acknowledging of every good thing which is in you in Christ Jesus.');
INSERT INTO bible VALUES(3,1,7,'For we have great joy and consolation in thy love, because the bowels of the saints are refreshed by thee, brother.');
INSERT INTO bible VALUES(3,1,8,'Wherefore, though I might be much bold in Christ to enjoin thee that which is convenient,');
INSERT INTO bible VALUES(3,1,9,'Yet for love''s sake I rather beseech thee, being such an one as Paul the aged, and now also a prisoner of Jesus Christ.');
INSERT INTO bible VALUES(3,1,10,'I beseech thee for my son Onesimus, whom I have begotten in my bonds:');
INSERT INTO bible VALUES(3,1,11,'Which in time past was to thee unprofitable, but now profitable to thee and to me:');
INSERT INTO bible VALUES(3,1,12,'Whom I have sent again: thou therefore receive him, that is, mine own bowels:');
INSERT INTO bible VALUES(3,1,13,'Whom I would have retained with me, that in thy stead he might have ministered unto me in the bonds of the gospel:');
INSERT INTO bible VALUES(3,1,14,'But without thy mind would I do nothing; that thy benefit should not be as it were of necessity, but willingly.');
INSERT INTO bible VALUES(3,1,15,'For perhaps he therefore departed for a season, that thou shouldest receive him for ever;');
INSERT INTO bible VALUES(3,1,16,'Not now as a servant, but above a servant, a brother beloved, specially to me, but how much more unto thee, both in the flesh, and in the Lord?');
INSERT INTO bible VALUES(3,1,17,'If thou count me therefore a partner, receive him as myself.');
INSERT INTO bible VALUES(3,1,18,'If he hath wronged thee, or oweth thee ought, put that on mine account;');
INSERT INTO bible VALUES(3,1,19,'I Paul have written it with mine own hand, I will repay it: albeit I do not say to thee how thou owest unto me even thine own self besides.');
INSERT INTO bible VALUES(3,1,20,'Yea, brother, let me have joy of thee in the Lord: refresh my bowels in the Lord.');
INSERT INTO bible VALUES(3,1,21,'Having confidence in thy obedience I wrote unto thee, knowing that thou wilt also do more than I say.');
INSERT INTO bible VALUES(3,1,22,'But withal prepare me also a lodging: for I trust that through your prayers I shall be given unto you.');
INSERT INTO bible VALUES(3,1,23,'There salute thee Epaphras, my fellowprisoner in Christ Jesus;');
INSERT INTO bible VALUES(3,1,24,'Marcus, Aristarchus, Demas, Lucas, my fellowlabourers.');
INSERT INTO bible VALUES(3,1,25,'The grace of our Lord Jesus Christ be with your spirit. Amen.');

-- Jude 1
INSERT INTO bible VALUES(4,1,1,'Jude, the servant of Jesus Christ, and brother of James, to them that are sanctified by God the Father, and preserved in Jesus Christ, and called:');
INSERT INTO bible VALUES(4,1,2,'Mercy unto you, and peace, and love, be multiplied.');
INSERT INTO bible VALUES(4,1,3,'Beloved, when I gave all diligence to write unto you of the common salvation, it was needful for me to write unto you, and exhort you that ye should earnestly contend for the faith which was once delivered unto the saints.');
INSERT INTO bible VALUES(4,1,4,'For there are certain men crept in unawares, who were before of old ordained to this condemnation, ungodly men, turning the grace of our God into lasciviousness, and denying the only Lord God, and our Lord Jesus Christ.');
INSERT INTO bible VALUES(4,1,5,'I will therefore put you in remembrance, though ye once knew this, how that the Lord, having saved the people out of the land of Egypt, afterward destroyed them that believed not.');
INSERT INTO bible VALUES(4,1,6,'And the angels which kept not their first estate, but left their own habitation, he hath reserved in everlasting chains under darkness unto the judgment of the great day.');
INSERT INTO bible VALUES(4,1,7,'Even as Sodom and Gomorrha, and the cities about them in like manner, giving themselves over to fornication, and going after strange flesh, are set forth for an example, suffering the vengeance of eternal fire.');
INSERT INTO bible VALUES(4,1,8,'Likewise also these filthy dreamers defile the flesh, despise dominion, and speak evil of dignities.');
INSERT INTO bible VALUES(4,1,9,'Yet Michael the archangel, when contending with the devil he disputed about the body of Moses, durst not bring against him a railing accusation, but said, The Lord rebuke thee.');
INSERT INTO bible VALUES(4,1,10,'But these speak evil of those things which they know not: but what they know naturally, as brute beasts, in those things they corrupt themselves.');
INSERT INTO bible VALUES(4,1,11,'Woe unto them! for they have gone in the way of Cain, and ran greedily after the error of Balaam for reward, and perished in the gainsaying of Core.');
INSERT INTO bible VALUES(4,1,12,'These are spots in your feasts of charity, when they feast with you, feeding themselves without fear: clouds they are without water, carried about of winds; trees whose fruit withereth, without fruit, twice dead, plucked up by the roots;');
INSERT INTO bible VALUES(4,1,13,'Raging waves of the sea, foaming out their own shame; wandering stars, to whom is reserved the blackness of darkness for ever.');
INSERT INTO bible VALUES(4,1,14,'And Enoch also, the seventh from Adam, prophesied of these, saying, Behold, the Lord cometh with ten thousands of his saints,');
INSERT INTO bible VALUES(4,1,15,'To execute judgment upon all, and to convince all that are ungodly among them of all their ungodly deeds which they have ungodly committed, and of all their hard speeches which ungodly sinners have spoken against him.');
INSERT INTO bible VALUES(4,1,16,'These are murmurers, complainers, walking after their own lusts; and their mouth speaketh great swelling words, having men''s persons in admiration because of advantage.');
INSERT INTO bible VALUES(4,1,17,'But, beloved, remember ye the words which were spoken before of the apostles of our Lord Jesus Christ;');
INSERT INTO bible VALUES(4,1,18,'How that they told you there should be mockers in the last time, who should walk after their own ungodly lusts.');
INSERT INTO bible VALUES(4,1,19,'These be they who separate themselves, sensual, having not the Spirit.');
INSERT INTO bible VALUES(4,1,20,'But ye, beloved, building up yourselves on your most holy faith, praying in the Holy Ghost,');
INSERT INTO bible VALUES(4,1,21,'Keep yourselves in the love of God, looking for the mercy of our Lord Jesus Christ unto eternal life.');
INSERT INTO bible VALUES(4,1,22,'And of some have compassion, making a difference:');
INSERT INTO bible VALUES(4,1,23,'And others save with fear, pulling them out of the fire; hating even the garment spotted by the flesh.');
INSERT INTO bible VALUES(4,1,24,'Now unto him that is able to keep you from falling, and to present you faultless before the presence of his glory with exceeding joy,');
INSERT INTO bible VALUES(4,1,25,'To the only wise God our Saviour, be glory and majesty, dominion and power, both now and ever. Amen.');

COMMIT;
