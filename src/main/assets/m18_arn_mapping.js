{
 "m18_tc_sound": "arn:aws:sns:ap-east-1:000000000000:m18_tc_sound",
 "m18_tc_nosound": "arn:aws:sns:ap-east-1:000000000000:m18_tc_nosound",
 "m18_sc_sound": "arn:aws:sns:ap-east-1:000000000000:m18_sc_sound",
 "m18_sc_nosound": "arn:aws:sns:ap-east-1:000000000000:m18_sc_nosound"
}